/*
 * Five rock types, each with a stable id and an Android string resource id for its localized name;
 * getRockById maps a stored id back and throws for any id outside 1 to 5.
 */
package ch.lanneto.android.types;

import ch.lanneto.android.R;

public enum Rock {

    ARTIFICIAL(1, R.string.artificial), GNEISS(2, R.string.gneiss), GRANITE(3, R.string.granite), LIMESTONE(4, R.string.limestone), TUFF(5, R.string.tuff);

    private int id;
    private int nameRef;

    private Rock(int id, int nameRef) {
        this.id = id;
        this.nameRef = nameRef;
    }

    public int getId() {
        return id;
    }

    public int getLabelRef() {
        return nameRef;
    }

    public static Rock getRockById(int id) {
        for (Rock rock : Rock.values()) {
            if (rock.getId() == id) {
                return rock;
            }
        }
        throw new RuntimeException("No rock found for ID=" + id);
    }

}
