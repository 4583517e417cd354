/*
 * Replacement for the APK Expansion Zip library (com.android.vending.expansion.zipfile), which no
 * registry serves: written from this project's callers, with only the members they use.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class APKExpansionSupport {
	/**
	 * Opens the expansion files where the platform keeps them,
	 * Android/obb/&lt;package&gt;/main.&lt;version&gt;.&lt;package&gt;.obb on external storage, and the
	 * patch file beside it when its version is not 0. Files that are not there are left out.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
		if (patchVersion != 0)
			files.add(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
		ZipResourceFile zip = new ZipResourceFile();
		for (File file : files) {
			if (file.isFile())
				zip.addPatchFile(file);
		}
		return zip;
	}
}
