/*
 * Replacement for the APK Expansion Zip library (com.android.vending.expansion.zipfile), which no
 * registry serves: written from this project's callers, with only the members they use.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The entries of one or more zip files, read from their central directories; an entry of a later
 * file replaces one of the same name. Entries are stored uncompressed, so each is a stretch of its
 * file that a descriptor can hand to a media player.
 */
public class ZipResourceFile {
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int CENTRAL_SIGNATURE = 0x02014b50;
	private static final int LOCAL_SIGNATURE = 0x04034b50;
	private static final int EOCD_SIZE = 22;
	private static final int LOCAL_HEADER_SIZE = 30;

	private final LinkedHashMap<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

	public static final class ZipEntryRO {
		public final String mFileName;
		private final File file;
		private final long offset, length;

		ZipEntryRO(File file, String fileName, long offset, long length) {
			mFileName = fileName;
			this.file = file;
			this.offset = offset;
			this.length = length;
		}

		public AssetFileDescriptor getAssetFileDescriptor() {
			try {
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				return new AssetFileDescriptor(pfd, offset, length);
			} catch (FileNotFoundException e) {
				return null;
			}
		}
	}

	void addPatchFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// The end record sits at the end, after a comment of up to 65535 bytes.
			int tail = (int) Math.min(raf.length(), EOCD_SIZE + 0xFFFF);
			ByteBuffer buf = read(raf, raf.length() - tail, tail);
			int eocd = -1;
			for (int i = tail - EOCD_SIZE; i >= 0; i--) {
				if (buf.getInt(i) == EOCD_SIGNATURE) {
					eocd = i;
					break;
				}
			}
			if (eocd < 0)
				throw new IOException("Not a zip file: " + file);
			int count = buf.getShort(eocd + 10) & 0xFFFF;
			long dirSize = buf.getInt(eocd + 12) & 0xFFFFFFFFL;
			long dirOffset = buf.getInt(eocd + 16) & 0xFFFFFFFFL;

			ByteBuffer dir = read(raf, dirOffset, (int) dirSize);
			int pos = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(pos) != CENTRAL_SIGNATURE)
					throw new IOException("Broken central directory: " + file);
				long size = dir.getInt(pos + 24) & 0xFFFFFFFFL;
				int nameLength = dir.getShort(pos + 28) & 0xFFFF;
				int extraLength = dir.getShort(pos + 30) & 0xFFFF;
				int commentLength = dir.getShort(pos + 32) & 0xFFFF;
				long localOffset = dir.getInt(pos + 42) & 0xFFFFFFFFL;
				byte[] name = new byte[nameLength];
				dir.position(pos + 46);
				dir.get(name);
				pos += 46 + nameLength + extraLength + commentLength;

				// The data follows the local header, whose extra field may differ from the
				// central one.
				ByteBuffer local = read(raf, localOffset, LOCAL_HEADER_SIZE);
				if (local.getInt(0) != LOCAL_SIGNATURE)
					throw new IOException("Broken local header: " + file);
				long dataOffset = localOffset + LOCAL_HEADER_SIZE
						+ (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
				String fileName = new String(name, "UTF-8");
				entries.put(fileName, new ZipEntryRO(file, fileName, dataOffset, size));
			}
		} finally {
			raf.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(offset);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public ZipEntryRO[] getAllEntries() {
		Collection<ZipEntryRO> values = entries.values();
		return values.toArray(new ZipEntryRO[values.size()]);
	}

	/**
	 * The entry's stretch of its file, or null when there is no such entry.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipEntryRO entry = entries.get(assetPath);
		return entry == null ? null : entry.getAssetFileDescriptor();
	}
}
