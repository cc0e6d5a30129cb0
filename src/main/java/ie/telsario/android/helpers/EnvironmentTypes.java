package ie.telsario.android.helpers;

public enum EnvironmentTypes {
    kEnvironmentNone (0),
    kEnvironmentLive (1),
    kEnvironmentQA (2),
    kEnvironmentDev (3),
    kEnvironmentOAS (4),
    kEnvironmentDFP (5);

    private int _value;

    EnvironmentTypes(int Value) {
        this._value = Value;
    }

    public int getValue() {
        return _value;
    }

    public static EnvironmentTypes fromInt(int i) {
        for (EnvironmentTypes b : EnvironmentTypes.values()) {
            if (b.getValue() == i) {
                return b;
            }
        }
        return null;
    }
}
