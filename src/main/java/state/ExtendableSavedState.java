/*
 * Saved view state that carries a map of named Bundles through a Parcel, alongside the superclass
 * state. writeToParcel and the Parcel constructor must keep the same order: superclass state,
 * entry count, key array, then Bundle array, with keys and Bundles paired by index.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> states;

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states="
                + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Keys and values are copied at the same index, so the reading constructor can pair
        // keys[i] with bundles[i].
        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];

        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }

        dest.writeStringArray(keys);
        dest.writeTypedArray(bundles, 0);
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(Parcel in, ClassLoader classLoader) {
        super(in, classLoader);

        int size = in.readInt();
        // Both arrays are presized from the written count, because readStringArray and
        // readTypedArray fill an existing array of that length.
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] bundles = new Bundle[size];
        in.readTypedArray(bundles, Bundle.CREATOR);

        states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], bundles[i]);
        }
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    // Without a loader, the superclass state is read with a null ClassLoader.
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

}
