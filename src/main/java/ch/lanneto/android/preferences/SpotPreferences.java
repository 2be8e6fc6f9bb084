/*
 * Keeps the spot filter settings in one process-wide object backed by a private SharedPreferences
 * file: grade and altitude bounds, boolean filters, per-region exclusions and character flags. The
 * constructor loads every value once into fields, and the getters return those cached fields
 * without reading the file again. Each setter first updates its field, then writes the same value
 * under its key and commits synchronously, so the cache and the file agree once the call returns.
 * Region exclusions are reached only through two switch methods that map a Region to its private
 * accessor. Listeners registered here attach to the backing preferences file.
 */
package ch.lanneto.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ch.lanneto.android.types.Altitude;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Region;

public class SpotPreferences
{
        /**
         * The name of the single file that holds every key, so renaming it leaves stored choices
         * behind and all values fall back to their defaults.
         */
        private static final String LANNETO_SPOT_PREFERENCES = "lanneto_spot_preferences";
        private static final String TAG = SpotPreferences.class.getSimpleName();

        /**
         * Created lazily by getInstance and never reset, so one instance with one cached state
         * serves the whole process.
         */
        private static SpotPreferences INSTANCE = null;

        /**
         * Bound once in the constructor; every read in initFromSharedPreferences and every commit
         * in the setters goes through it.
         */
        private SharedPreferences sharedPreferences;

        /**
         * Stores ids taken from Grade constants, not grade objects, and defaults to the range
         * GRADE_3_4 to GRADE_9a. The setters store any int they receive without comparing the
         * lower bound with the upper.
         */
        private int gradeLowerBoundId;
        private int gradeUpperBoundId;

        /**
         * Stores ids taken from Altitude constants, defaulting to the range ALTITUDE_0 to
         * ALTITUDE_ABOVE_2500.
         */
        private int altitudeLowerBoundId;
        private int altitudeUpperBoundId;

        /**
         * This flag and the three filter flags below default to false when their key is absent
         * from the file.
         */
        private boolean kidsFriendly;

        private boolean rainFree;

        private boolean favoritesOnly;

        private boolean onlineTopoOnly;

        /**
         * Holds one flag per region, reached through isExcludedRegion and setExcludeRegion. Each
         * defaults to false, so no region is excluded until true is stored.
         */
        private boolean excludeRegionBasel;
        private boolean excludeRegionGenf;
        private boolean excludeRegionZuerich;
        private boolean excludeRegionGraubuenden;
        private boolean excludeRegionMittelland;
        private boolean excludeRegionTessin;
        private boolean excludeRegionWallis;

        /**
         * Unlike the other flags, these three default to true when the file has no entry.
         */
        private boolean characterSport;
        private boolean characterAlpineSport;
        private boolean characterAdventure;

    // private constructor is part of singleton design pattern
        private SpotPreferences(Context context) {
            // Context.MODE_PRIVATE limits the file to this app. The field must be bound before
            // initFromSharedPreferences reads from it.
            sharedPreferences = context.getSharedPreferences(LANNETO_SPOT_PREFERENCES, Context.MODE_PRIVATE);
            // The key strings are instance fields declared further down, but field initializers
            // run before the constructor body, so they are already set here.
            initFromSharedPreferences();
        }

     // Getter of INSTANCE is part of singleton design pattern
        public static synchronized SpotPreferences getInstance(Context context)
        {
            // Only the first caller's context is used; later calls return the existing instance
            // and ignore their argument. Because the method is synchronized, the null check and
            // the assignment happen as one step, so two threads cannot create two instances.
            if (null == INSTANCE)
            {
                INSTANCE = new SpotPreferences(context);
            }

            return INSTANCE;
        }

        // Load all values, falling back to defaults
        private void initFromSharedPreferences()
        {
            // getInt returns the default when the key was never stored, so on a fresh install this
            // yields Grade.GRADE_3_4.getId().
            gradeLowerBoundId = sharedPreferences.getInt(gradeLowerBoundKey, Grade.GRADE_3_4.getId());
            gradeUpperBoundId = sharedPreferences.getInt(gradeUpperBoundKey, Grade.GRADE_9a.getId());

            altitudeLowerBoundId = sharedPreferences.getInt(altitudeLowerBoundKey, Altitude.ALTITUDE_0.getId());
            altitudeUpperBoundId = sharedPreferences.getInt(altitudeUpperBoundKey, Altitude.ALTITUDE_ABOVE_2500.getId());

            kidsFriendly = sharedPreferences.getBoolean(kidsFriendlyKey, false);

            rainFree = sharedPreferences.getBoolean(rainFreeKey, false);
            favoritesOnly = sharedPreferences.getBoolean(favoritesOnlyKey, false);

            onlineTopoOnly = sharedPreferences.getBoolean(onlineTopoOnlyKey, false);

            excludeRegionBasel = sharedPreferences.getBoolean(excludeRegionBaselKey, false);
            excludeRegionGenf = sharedPreferences.getBoolean(excludeRegionGenfKey, false);
            excludeRegionZuerich = sharedPreferences.getBoolean(excludeRegionZuerichKey, false);
            excludeRegionGraubuenden = sharedPreferences.getBoolean(excludeRegionGraubuendenKey, false);
            excludeRegionMittelland = sharedPreferences.getBoolean(excludeRegionMittellandKey, false);
            excludeRegionTessin = sharedPreferences.getBoolean(excludeRegionTessinKey, false);
            excludeRegionWallis = sharedPreferences.getBoolean(excludeRegionWallisKey, false);

            // Absent keys give true here, so a fresh install starts with all three character flags
            // on.
            characterSport = sharedPreferences.getBoolean(characterSportKey, true);
            characterAlpineSport = sharedPreferences.getBoolean(characterAlpineSportKey, true);
            characterAdventure = sharedPreferences.getBoolean(characterAdventureKey, true);
        }

        // Getter and Setter for gradeLowerboundId
        private final String gradeLowerBoundKey = "gradeLowerBoundId";
        public int getGradeLowerBoundId() {
            return gradeLowerBoundId;
        }
        /**
         * The field is set before the write, so the getter returns the new value even though the
         * boolean result of commit is ignored.
         */
        public void setGradeLowerBoundId(int gradeId) {
            this.gradeLowerBoundId = gradeId;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(gradeLowerBoundKey, this.gradeLowerBoundId);
            // commit writes to disk on the calling thread before returning, and then registered
            // listeners receive the changed key. Every setter below follows the same path.
            editor.commit();
        }

        // Getter and Setter for gradeUpperBoundId
        private final String gradeUpperBoundKey = "gradeUpperBoundId";
        public int getGradeUpperBoundId() {
            return gradeUpperBoundId;
        }
        public void setGradeUpperBoundId(int gradeId) {
            this.gradeUpperBoundId = gradeId;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(gradeUpperBoundKey, this.gradeUpperBoundId);
            editor.commit();
        }

        // Getter and Setter for altitudeLowerBoundId
        private final String altitudeLowerBoundKey = "altitudeLowerBoundId";
        public int getAltitudeLowerBoundId() {
            return altitudeLowerBoundId;
        }
        public void setAltitudeLowerBoundId(int altitudeId) {
            this.altitudeLowerBoundId = altitudeId;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(altitudeLowerBoundKey, this.altitudeLowerBoundId);
            editor.commit();
        }
        // Getter and Setter for altitudeUpperBoundId
        private final String altitudeUpperBoundKey = "altitudeUpperBoundId";
        public int getAltitudeUpperBoundId() {
            return altitudeUpperBoundId;
        }
        public void setAltitudeUpperBoundId(int altitudeId) {
            this.altitudeUpperBoundId = altitudeId;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(altitudeUpperBoundKey, this.altitudeUpperBoundId);
            editor.commit();
        }

        // Getter and Setter for kidsfriendly
        private final String kidsFriendlyKey = "kidsFriendly";
        public boolean isKidsFriendly() {
            return kidsFriendly;
        }
        public void setKidsFriendly(boolean kidsFriendly) {
            this.kidsFriendly = kidsFriendly;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(kidsFriendlyKey, this.kidsFriendly);
            editor.commit();
        }

        // Getter and Setter for rainFree
        private final String rainFreeKey = "rainFree";
        public boolean isRainFree() {
            return rainFree;
        }
        public void setRainFree(boolean rainFree) {
            this.rainFree = rainFree;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(rainFreeKey, this.rainFree);
            editor.commit();
        }

        // Getter and Setter for favorites
        private final String favoritesOnlyKey = "favoritesOnly";
        public boolean isFavoritesOnly() {
            return  favoritesOnly;
        }
        public void setFavoritesOnly(boolean favoritesOnly) {
            this.favoritesOnly = favoritesOnly;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(favoritesOnlyKey, this.favoritesOnly);
            editor.commit();
        }

        // Getter and Setter for onlineTopoOnly
        private final String onlineTopoOnlyKey = "onlineTopoOnly";
        public boolean isOnlineTopoOnly() {
            return  onlineTopoOnly;
        }
        public void setOnlineTopoOnly(boolean onlineTopoOnly) {
            this.onlineTopoOnly = onlineTopoOnly;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(onlineTopoOnlyKey, this.onlineTopoOnly);
            editor.commit();
        }

        // Getter and Setter for region
        private final String excludeRegionBaselKey = "excludeRegionBasel";
        /**
         * Kept private so that region flags are read only through isExcludedRegion.
         */
        private boolean isExcludeRegionBasel() {
            return excludeRegionBasel;
        }
        /**
         * Kept private; callers change region flags through setExcludeRegion, which selects this
         * setter by region.
         */
        private void setExcludeRegionBasel(boolean excludeRegion) {
            this.excludeRegionBasel = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionBaselKey, this.excludeRegionBasel);
            editor.commit();
        }

        private final String excludeRegionGenfKey = "excludeRegionGenf";
        private boolean isExcludeRegionGenf() {
            return excludeRegionGenf;
        }
        private void setExcludeRegionGenf(boolean excludeRegion) {
            this.excludeRegionGenf = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionGenfKey, this.excludeRegionGenf);
            editor.commit();
        }

        private final String excludeRegionZuerichKey = "excludeRegionZuerich";
        private boolean isExcludeRegionZuerich() {
            return excludeRegionZuerich;
        }
        private void setExcludeRegionZuerich(boolean excludeRegion) {
            this.excludeRegionZuerich = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionZuerichKey, this.excludeRegionZuerich);
            editor.commit();
        }

        private final String excludeRegionGraubuendenKey = "excludeRegionGraubuenden";
        private boolean isExcludeRegionGraubuenden() {
            return excludeRegionGraubuenden;
        }
        private void setExcludeRegionGraubuenden(boolean excludeRegion) {
            this.excludeRegionGraubuenden = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionGraubuendenKey, this.excludeRegionGraubuenden);
            editor.commit();
        }

        private final String excludeRegionMittellandKey = "excludeRegionMittelland";
        private boolean isExcludeRegionMittelland() {
            return excludeRegionMittelland;
        }
        private void setExcludeRegionMittelland(boolean excludeRegion) {
            this.excludeRegionMittelland = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionMittellandKey, this.excludeRegionMittelland);
            editor.commit();
        }

        private final String excludeRegionTessinKey = "excludeRegionTessin";
        private boolean isExcludeRegionTessin() {
            return excludeRegionTessin;
        }
        private void setExcludeRegionTessin(boolean excludeRegion) {
            this.excludeRegionTessin = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionTessinKey, this.excludeRegionTessin);
            editor.commit();
        }

        private final String excludeRegionWallisKey = "excludeRegionWallis";
        private boolean isExcludeRegionWallis() {
            return excludeRegionWallis;
        }
        private void setExcludeRegionWallis(boolean excludeRegion) {
            this.excludeRegionWallis = excludeRegion;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(excludeRegionWallisKey, this.excludeRegionWallis);
            editor.commit();
        }

        /**
         * Maps each of the seven listed Region constants to its cached flag. For example, if the
         * file holds excludeRegionTessin=true, isExcludedRegion(Region.TESSIN) returns true, while
         * the other listed regions return their stored values or false.
         */
        public boolean isExcludedRegion(Region region)
        {
            // A null region makes this switch throw NullPointerException before any case is
            // reached.
            switch (region)
            {
                case BASEL:
                    return isExcludeRegionBasel();
                case GENF:
                    return isExcludeRegionGenf();
                case ZUERICH:
                    return isExcludeRegionZuerich();
                case GRAUBUENDEN:
                    return isExcludeRegionGraubuenden();
                case MITTELLAND:
                    return isExcludeRegionMittelland();
                case TESSIN:
                    return isExcludeRegionTessin();
                case WALLIS:
                    return isExcludeRegionWallis();
                default:
                    // Any Region constant not listed above lands here. Supporting another region
                    // needs a new field, a key, an accessor pair and a case in both switches.
                    throw new RuntimeException("No exclude status can be found for region " + region);
            }
        }

        /**
         * Dispatches to the matching private setter, which updates the cached flag and commits it;
         * for example, setExcludeRegion(Region.WALLIS, true) stores true under
         * excludeRegionWallis.
         */
        public void setExcludeRegion(Region region, boolean excludeRegion)
        {
            switch (region)
            {
                case BASEL:
                    setExcludeRegionBasel(excludeRegion);
                    break;
                case GENF:
                    setExcludeRegionGenf(excludeRegion);
                    break;
                case ZUERICH:
                    setExcludeRegionZuerich(excludeRegion);
                    break;
                case GRAUBUENDEN:
                    setExcludeRegionGraubuenden(excludeRegion);
                    break;
                case MITTELLAND:
                    setExcludeRegionMittelland(excludeRegion);
                    break;
                case TESSIN:
                    setExcludeRegionTessin(excludeRegion);
                    break;
                case WALLIS:
                    setExcludeRegionWallis(excludeRegion);
                    break;
                default:
                    // Follows the same rule for unlisted regions as isExcludedRegion, and nothing
                    // is written when it throws.
                    throw new RuntimeException("No exclude status can be set for region " + region);
            }
        }

        // Getter and Setter for characterSport
        private final String characterSportKey = "characterSport";
        public boolean isCharacterSport() {
            return characterSport;
        }
        public void setCharacterSport(boolean characterSport) {
            this.characterSport = characterSport;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(characterSportKey, this.characterSport);
            editor.commit();
        }
        // Getter and Setter for characterAlpineSport
        private final String characterAlpineSportKey = "characterAlpineSport";
        public boolean isCharacterAlpineSport() {
            return characterAlpineSport;
        }
        public void setCharacterAlpineSport(boolean characterAlpineSport) {
            this.characterAlpineSport = characterAlpineSport;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(characterAlpineSportKey, this.characterAlpineSport);
            editor.commit();
        }
        // Getter and Setter for characterAdventure
        private final String characterAdventureKey = "characterAdventure";
        public boolean isCharacterAdventure() {
            return characterAdventure;
        }
        public void setCharacterAdventure(boolean characterAdventure) {
            this.characterAdventure = characterAdventure;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(characterAdventureKey, this.characterAdventure);
            editor.commit();
        }

        /**
         * Attaches the listener to the backing preferences, so it fires on each commit from the
         * setters with the changed key, such as "rainFree". The cached field is already updated by
         * then, so the listener can call the matching getter. The platform keeps only a weak
         * reference to the listener, so the caller must hold it.
         */
        public synchronized void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
        {
            sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }

        /**
         * Pass the same listener object that was registered.
         */
        public synchronized void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
        {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }
}
