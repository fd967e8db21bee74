package app.settings;

public final class LayoutIds {
    public static final int timePickerLayout = 2131492892;
    public static final int datePickerLayout = 2131492929;
}
