/*
 * Holds the app's user options as public mutable fields, and moves them to and from the private
 * SharedPreferences file and Android Parcels. load overlays stored values on whatever the fields
 * hold now, save writes every field back and commits, and reset puts each field back to the value
 * of its initializer. writeToParcel and the private Parcel constructor must handle the fields in
 * exactly the same order and with the same encoding, because a Parcel carries no field names.
 */
package com.lorledex.magicart_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

public class Settings implements Parcelable {

    /**
     * Name of the preferences file. Both load and save open this file, so renaming it would leave
     * previously saved options unread.
     */
    private final String MAGICART_SETTINGS = "MagicArtSettings";

    /**
     * Upper limit on MaxCount. load applies it to the stored value, but save and direct assignment
     * do not, so a larger value can sit in the field until the next load.
     */
    public static final int MAX_COUNT = 4000;
    /**
     * Parcelable requires this static creator so that Android can rebuild a Settings from a
     * Parcel, or allocate a typed array of them.
     */
    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };
    public int ExplosionType = 0;
    /**
     * Default 1000, within MAX_COUNT. For example, a stored value of 5000 becomes 4000 during
     * load.
     */
    public int MaxCount = 1000;
    public boolean Tail = true;
    public boolean ColorAnimation = false;
    public boolean ColorTransfusion = true;
    public boolean ShowTutorial = true;
    public int MBlur = 200;
    public int RelaxTime = 50;
    public boolean AutoMode = false;
    public boolean Paint = true;
    public boolean WakeLock = false;
    public boolean Visualizer = false;
    public boolean VisCreate = true;
    public boolean ShowEq = true;
    public int VisSize = 100;
    public int Frequence = 0;
    public int VisAngle = 90;
    public int Color = 0x8000FF00;
    public boolean Music = true;
    public boolean AA = true;
    public int PaintNumber = 20;
    public int PaintDispersion = 5;
    public boolean Eternity = false;
    public boolean Annihilation = false;
    public boolean AnnihilationExplosion = false;
    public boolean Shake = true;
    public int ShakeAction = 1;
    public boolean Science = false;

    public boolean Fullscreen = true;
    public boolean WhiteStartLogo = false;
    public boolean ParticlesCustomSize = false;
    public int ParticleSize = 1;
    public boolean ParticlesRandomSize = true;
    public boolean RandomHue = false;
    public int SettingsDefaultCategory = 0;
    public boolean SettingsLastClosed = true;
    public boolean OneTouch = false;
    public int OneTouchMode = 0;
    public String Background = "";
    public int BackgroundColor = 0xFF000000;
    public boolean SaveStateUndo = true;
    public boolean Parallax = true;
    public boolean Microbes = false;
    public boolean SolidBorder = false;
    /**
     * Starts empty. load replaces it with the stored set, or with a new empty set when the key is
     * absent, rather than keeping the current contents.
     */
    public HashSet<String> DisabledMusic = new HashSet<>();
    public boolean MusicTooltip = true;

    /**
     * Leaves every field at its initializer value. Call load afterwards to overlay the stored
     * options.
     */
    public Settings() {

    }
    /**
     * Reads values in the exact order writeToParcel wrote them. Any added, removed or reordered
     * field must change both methods together, or every later value is read from the wrong
     * position. Booleans arrive as a single byte, and any non-zero byte counts as true.
     */
    private Settings(Parcel in) {
        ExplosionType = in.readInt();
        MaxCount = in.readInt();
        Tail = in.readByte() != 0;
        ColorAnimation = in.readByte() != 0;
        ColorTransfusion = in.readByte() != 0;
        ShowTutorial = in.readByte() != 0;
        MBlur = in.readInt();
        RelaxTime = in.readInt();
        AutoMode = in.readByte() != 0;
        Paint = in.readByte() != 0;
        WakeLock = in.readByte() != 0;
        Visualizer = in.readByte() != 0;
        VisCreate = in.readByte() != 0;
        ShowEq = in.readByte() != 0;
        VisSize = in.readInt();
        Frequence = in.readInt();
        VisAngle = in.readInt();
        Color = in.readInt();
        Music = in.readByte() != 0;
        AA = in.readByte() != 0;
        PaintNumber = in.readInt();
        PaintDispersion = in.readInt();
        Eternity = in.readByte() != 0;
        Annihilation = in.readByte() != 0;
        AnnihilationExplosion = in.readByte() != 0;
        Shake = in.readByte() != 0;
        ShakeAction = in.readInt();
        Science = in.readByte() != 0;
        Fullscreen = in.readByte() != 0;
        WhiteStartLogo = in.readByte() != 0;
        ParticlesCustomSize = in.readByte() != 0;
        ParticleSize = in.readInt();
        ParticlesRandomSize = in.readByte() != 0;
        RandomHue = in.readByte() != 0;
        SettingsDefaultCategory = in.readInt();
        SettingsLastClosed = in.readByte() != 0;
        OneTouch = in.readByte() != 0;
        OneTouchMode = in.readInt();
        // The only string in the stream. It pairs with the writeString call in writeToParcel.
        Background = in.readString();
        BackgroundColor = in.readInt();
        SaveStateUndo = in.readByte() != 0;
        Parallax = in.readByte() != 0;
        Microbes = in.readByte() != 0;
        SolidBorder = in.readByte() != 0;
        // The set travels as a serialized object near the end of the stream. The MusicTooltip byte
        // after it is read only once the set has been fully consumed.
        DisabledMusic = (HashSet<String>) in.readSerializable();
        MusicTooltip = in.readByte() != 0;
    }

    /**
     * Each getter takes the field's current value as its fallback, so keys that were never saved
     * keep the in-memory value. Calling reset() before load() therefore gives stored-or-default
     * values.
     */
    public void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences(MAGICART_SETTINGS, Context.MODE_PRIVATE);

        if(settings != null) {
            ExplosionType = settings.getInt("ExplosionType", ExplosionType);
            MaxCount = settings.getInt("MaxCount", MaxCount);
            // Clamps a stored count down to MAX_COUNT. Values at or below the limit are kept
            // unchanged, and no lower bound is applied.
            if(MaxCount > MAX_COUNT) MaxCount = MAX_COUNT;

            Tail = settings.getBoolean("Tail", Tail);
            ColorAnimation = settings.getBoolean("ColorAnimation", ColorAnimation);
            // The preference key differs from the field name. The key must stay identical to the
            // one in save, or previously stored values will no longer be found.
            ColorTransfusion = settings.getBoolean("ColorTranslusion", ColorTransfusion);
            ShowTutorial = settings.getBoolean("ShowTutorial", ShowTutorial);

            MBlur = settings.getInt("MBlur", MBlur);
            RelaxTime = settings.getInt("RelaxTime", RelaxTime);
            AutoMode = settings.getBoolean("AutoMode", AutoMode);
            Paint = settings.getBoolean("Paint", Paint);
            WakeLock = settings.getBoolean("WakeLock", WakeLock);
            Visualizer = settings.getBoolean("Visualizer", Visualizer);
            Frequence = settings.getInt("Frequence", Frequence);
            VisSize = settings.getInt("VisSize", VisSize);
            VisAngle = settings.getInt("VisAngle", VisAngle);
            VisCreate = settings.getBoolean("VisCreate", VisCreate);
            Color = settings.getInt("Color", Color);
            ShowEq = settings.getBoolean("ShowEq", ShowEq);
            Music = settings.getBoolean("Music", Music);
            AA = settings.getBoolean("AA", AA);
            PaintNumber = settings.getInt("PaintNumber", PaintNumber);
            // The field PaintDispersion is stored under the key "PaintSize", matching save.
            // Changing the key on only one side would drop the saved value.
            PaintDispersion = settings.getInt("PaintSize", PaintDispersion);
            Eternity = settings.getBoolean("Eternity", Eternity);
            Annihilation = settings.getBoolean("Annihilation", Annihilation);
            AnnihilationExplosion = settings.getBoolean("AnnihilationExplosion", AnnihilationExplosion);
            Shake = settings.getBoolean("Shake", Shake);
            ShakeAction = settings.getInt("ShakeAction", ShakeAction);
            Science = settings.getBoolean("Science", Science);

            Fullscreen = settings.getBoolean("Fullscreen", Fullscreen);
            WhiteStartLogo = settings.getBoolean("WhiteStartLogo", WhiteStartLogo);
            ParticlesCustomSize = settings.getBoolean("ParticlesCustomSize", ParticlesCustomSize);
            ParticleSize = settings.getInt("ParticleSize", ParticleSize);
            ParticlesRandomSize = settings.getBoolean("ParticlesRandomSize", ParticlesRandomSize);
            RandomHue = settings.getBoolean("RandomHue", RandomHue);
            SettingsDefaultCategory = settings.getInt("SettingsDefaultCategory", SettingsDefaultCategory);
            SettingsLastClosed = settings.getBoolean("SettingsLastClosed", SettingsLastClosed);
            OneTouch = settings.getBoolean("OneTouch", OneTouch);
            OneTouchMode = settings.getInt("OneTouchMode", OneTouchMode);
            Background = settings.getString("Background", Background);
            BackgroundColor = settings.getInt("BackgroundColor", BackgroundColor);
            SaveStateUndo = settings.getBoolean("SaveStateUndo", SaveStateUndo);
            Parallax = settings.getBoolean("Parallax", Parallax);
            // The key "Microbe" differs from the field name Microbes. It must stay in step with
            // the key in save.
            Microbes = settings.getBoolean("Microbe", Microbes);
            SolidBorder = settings.getBoolean("SolidBorder", SolidBorder);
            // Unlike the other options, this fallback is a fresh empty set rather than the current
            // field. An absent key therefore clears any set that is already in memory.
            DisabledMusic = (HashSet<String>) settings.getStringSet("DisabledMusic", new HashSet<>());
            MusicTooltip = settings.getBoolean("MusicTooltip", MusicTooltip);
        }
    }

    /**
     * Writes every field under the same keys that load reads, including the renamed keys for
     * ColorTransfusion, PaintDispersion and Microbes. Ordering does not matter here, because
     * preferences are keyed by name.
     */
    public void save(Context context) {
        SharedPreferences.Editor settings = context.getSharedPreferences(MAGICART_SETTINGS, Context.MODE_PRIVATE).edit();

        if(settings != null) {
            settings.putInt("ExplosionType", ExplosionType);
            settings.putInt("MaxCount", MaxCount);
            settings.putBoolean("Tail", Tail);
            settings.putBoolean("ColorAnimation", ColorAnimation);
            settings.putBoolean("ColorTranslusion", ColorTransfusion);
            settings.putBoolean("ShowTutorial", ShowTutorial);
            settings.putInt("MBlur", MBlur);
            settings.putInt("RelaxTime", RelaxTime);
            settings.putBoolean("AutoMode", AutoMode);
            settings.putBoolean("Paint", Paint);
            settings.putBoolean("WakeLock", WakeLock);
            settings.putBoolean("Visualizer", Visualizer);
            settings.putInt("VisSize", VisSize);
            settings.putInt("Frequence", Frequence);
            settings.putInt("VisAngle", VisAngle);
            settings.putBoolean("VisCreate", VisCreate);
            settings.putInt("Color", Color);
            settings.putBoolean("ShowEq", ShowEq);
            settings.putBoolean("Music", Music);
            settings.putBoolean("AA", AA);
            settings.putInt("PaintNumber", PaintNumber);
            settings.putInt("PaintSize", PaintDispersion);
            settings.putBoolean("Eternity", Eternity);
            settings.putBoolean("Annihilation", Annihilation);
            settings.putBoolean("AnnihilationExplosion", AnnihilationExplosion);
            settings.putBoolean("Shake", Shake);
            settings.putInt("ShakeAction", ShakeAction);
            settings.putBoolean("Science", Science);

            settings.putBoolean("Fullscreen", Fullscreen);
            settings.putBoolean("WhiteStartLogo", WhiteStartLogo);
            settings.putBoolean("ParticlesCustomSize", ParticlesCustomSize);
            settings.putInt("ParticleSize", ParticleSize);
            settings.putBoolean("ParticlesRandomSize", ParticlesRandomSize);
            settings.putBoolean("RandomHue", RandomHue);
            settings.putInt("SettingsDefaultCategory", SettingsDefaultCategory);
            settings.putBoolean("SettingsLastClosed", SettingsLastClosed);
            settings.putBoolean("OneTouch", OneTouch);
            settings.putInt("OneTouchMode", OneTouchMode);
            settings.putString("Background", Background);
            settings.putInt("BackgroundColor", BackgroundColor);
            settings.putBoolean("SaveStateUndo", SaveStateUndo);
            settings.putBoolean("Parallax", Parallax);
            settings.putBoolean("Microbe", Microbes);
            settings.putBoolean("SolidBorder", SolidBorder);
            settings.putStringSet("DisabledMusic", DisabledMusic);
            settings.putBoolean("MusicTooltip", MusicTooltip);

            // commit() writes the changes synchronously before it returns. Its boolean result is
            // not checked.
            settings.commit();
        }
    }

    /**
     * Restores the same values the field initializers give. When an initializer changes, the
     * matching line here must change with it, or a reset instance will differ from a new one. Only
     * the in-memory fields change; save must still be called to persist them.
     */
    public void reset() {
        ExplosionType = 0;
        MaxCount = 1000;
        Tail = true;
        ColorAnimation = false;
        ColorTransfusion = true;
        ShowTutorial = true;
        MBlur = 200;
        RelaxTime = 50;
        AutoMode = false;
        Paint = true;
        WakeLock = false;
        Visualizer = false;
        VisCreate = true;
        ShowEq = true;
        VisSize = 100;
        Frequence = 0;
        VisAngle = 90;
        Color = 0x8000FF00;
        Music = true;
        AA = true;
        PaintNumber = 20;
        PaintDispersion = 5;
        Eternity = false;
        Annihilation = false;
        AnnihilationExplosion = false;
        Shake = true;
        ShakeAction = 1;
        Science = false;

        Fullscreen = true;
        WhiteStartLogo = false;
        ParticlesCustomSize = false;
        ParticleSize = 1;
        ParticlesRandomSize = true;
        RandomHue = false;
        SettingsDefaultCategory = 0;
        SettingsLastClosed = true;
        OneTouch = false;
        OneTouchMode = 0;
        Background = "";
        BackgroundColor = 0xFF000000;
        SaveStateUndo = true;
        Parallax = true;
        Microbes = false;
        SolidBorder = false;
        // A new empty set replaces the old reference. It does not clear the old set, so other
        // holders of that set keep their contents.
        DisabledMusic = new HashSet<>();
        MusicTooltip = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ExplosionType);
        dest.writeInt(MaxCount);
        dest.writeByte((byte) (Tail ? 1 : 0));
        dest.writeByte((byte) (ColorAnimation ? 1 : 0));
        dest.writeByte((byte) (ColorTransfusion ? 1 : 0));
        dest.writeByte((byte) (ShowTutorial ? 1 : 0));
        dest.writeInt(MBlur);
        dest.writeInt(RelaxTime);
        dest.writeByte((byte) (AutoMode ? 1 : 0));
        dest.writeByte((byte) (Paint ? 1 : 0));
        dest.writeByte((byte) (WakeLock ? 1 : 0));
        dest.writeByte((byte) (Visualizer ? 1 : 0));
        dest.writeByte((byte) (VisCreate ? 1 : 0));
        dest.writeByte((byte) (ShowEq ? 1 : 0));
        dest.writeInt(VisSize);
        // Frequence is written after VisSize here, while load reads them the other way round. Only
        // the Parcel order must match the constructor, where VisSize is also read first.
        dest.writeInt(Frequence);
        dest.writeInt(VisAngle);
        dest.writeInt(Color);
        dest.writeByte((byte) (Music ? 1 : 0));
        dest.writeByte((byte) (AA ? 1 : 0));
        dest.writeInt(PaintNumber);
        dest.writeInt(PaintDispersion);
        dest.writeByte((byte) (Eternity ? 1 : 0));
        dest.writeByte((byte) (Annihilation ? 1 : 0));
        dest.writeByte((byte) (AnnihilationExplosion ? 1 : 0));
        dest.writeByte((byte) (Shake ? 1 : 0));
        dest.writeInt(ShakeAction);
        dest.writeByte((byte) (Science ? 1 : 0));
        dest.writeByte((byte) (Fullscreen ? 1 : 0));
        dest.writeByte((byte)(WhiteStartLogo ? 1 : 0));
        dest.writeByte((byte)(ParticlesCustomSize ? 1 : 0));
        dest.writeInt(ParticleSize);
        dest.writeByte((byte) (ParticlesRandomSize ? 1 : 0));
        dest.writeByte((byte) (RandomHue ? 1 : 0));
        dest.writeInt(SettingsDefaultCategory);
        dest.writeByte((byte) (SettingsLastClosed ? 1 : 0));
        dest.writeByte((byte) (OneTouch ? 1 : 0));
        dest.writeInt(OneTouchMode);
        dest.writeString(Background);
        dest.writeInt(BackgroundColor);
        dest.writeByte((byte) (SaveStateUndo ? 1 : 0));
        dest.writeByte((byte) (Parallax ? 1 : 0));
        dest.writeByte((byte)(Microbes ? 1 : 0));
        dest.writeByte((byte)(SolidBorder ? 1 : 0));
        // Written as a Serializable so the constructor can read it back with readSerializable and
        // a HashSet cast. The MusicTooltip byte must follow it in both methods.
        dest.writeSerializable(DisabledMusic);
        dest.writeByte((byte) (MusicTooltip ? 1 : 0));
    }
}
