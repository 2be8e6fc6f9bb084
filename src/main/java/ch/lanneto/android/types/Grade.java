/*
 * Fourteen climbing grades, each carrying its label in three grading systems and a stable id from
 * 1 to 14. getLabel picks one of the three labels from the user's grading-system preference, so
 * the same grade shows differently per setting. getGradeById maps a stored id back to its
 * constant.
 */
package ch.lanneto.android.types;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.lanneto.android.R;

public enum Grade {

    GRADE_3_4(1, "3-4", "IV", "5.6"), GRADE_5a(2, "5a", "V+", "5.7"), GRADE_5b(3, "5b", "VI-", "5.8"), GRADE_5c(4, "5c", "VI", "5.9"), GRADE_6a(5, "6a", "VI+", "5.10a"), GRADE_6b(6, "6b", "VII",
            "5.10c"), GRADE_6c(7, "6c", "VIII-", "5.11a"), GRADE_7a(8, "7a", "VIII", "5.11d"), GRADE_7b(9, "7b", "IX-", "5.12b"), GRADE_7c(10, "7c", "IX", "5.12d"), GRADE_8a(11, "8a", "X-", "5.13b"), GRADE_8b(
            12, "8b", "X", "5.13d"), GRADE_8c(13, "8c", "XI-", "5.14b"), GRADE_9a(14, "9a", "XI", "5.14d");

    private String french;
    private String uiaa;
    private String us;
    private int id;

    private Grade(int id, String french, String uiaa, String us) {
        this.id = id;
        this.french = french;
        this.uiaa = uiaa;
        this.us = us;
    }

    public int getId() {
        return id;
    }

    public String getLabel(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference defaults to "1", the French label. Example: GRADE_6a with "2" gives
        // "VI+", and with "3" gives "5.10a".
        String selectedGradingSystem = sharedPreferences.getString(context.getResources().getString(R.string.key_prefs_grading_system), "1");

        if ("1".equals(selectedGradingSystem)) {
            return french;
        } else if ("2".equals(selectedGradingSystem)) {
            return uiaa;
        } else if ("3".equals(selectedGradingSystem)) {
            return us;
        }
        // Any other stored value throws instead of falling back to a default label.
        throw new RuntimeException("No grading system found for ID=" + selectedGradingSystem);
    }

    /**
     * Scans by id, not ordinal; ids outside 1 to 14 throw.
     */
    public static Grade getGradeById(int id) {
        for (Grade grade : Grade.values()) {
            if (grade.getId() == id) {
                return grade;
            }
        }
        throw new RuntimeException("No grade found for ID=" + id);
    }

}
