/*
 * Describes one parameter: its name, type, description, allowed values and default, plus a value
 * set later that overrides the default in getValue. For integer parameters, the default passed to
 * the range constructor and every setValue are checked against the inclusive range min to max. An
 * out-of-range value is reported on standard error and replaced by min. Indexed-list parameters
 * map the current value to and from a position in the values array.
 */
package unnamed;

import java.util.NoSuchElementException;

class SingleParamDef implements ParamDef {

    private String name = "";
    private String description = "";
    private String[] values = new String[]{};
    private String[] defaults = new String[]{};
    private int min = 0, max = 0;
    private ParamType type = ParamType.vt_String;
    private String defaultValue = "";
    private String value = null;
    /**
     * Starts true; only the range constructor can set it to false.
     */
    private boolean required = true;
 
    SingleParamDef(
            String name,
            ParamType type,
            String description,
            int defaultIndex,
            String[] values) {

        this.name = name;
        this.type = type;
        this.description = description;
        // defaultIndex must be a valid index into values, or ArrayIndexOutOfBoundsException is
        // thrown; min and max stay 0.
        this.defaultValue = values[defaultIndex];
        this.values = values;
        min = 0;
        max = 0;
    }
 
    SingleParamDef(
            String name,
            ParamType type,
            String description,
            String value,
            String[] values) {

        this.name = name;
        this.type = type;
        this.description = description;
        this.defaultValue = value;
        this.values = values;
        min = 0;
        max = 0;
    }

    SingleParamDef(
            String name,
            ParamType type,
            String description,
            String value,
            int min,
            int max,
            boolean required) {

        this.name = name;
        this.type = type;
        this.description = description;
        this.defaultValue = value;
        this.values = new String[]{};
        this.min = min;
        this.max = max;
        this.required = required;

        //Sprawdzanie poprawności wartości
        if (type == ParamType.vt_Integer) {
            int parsed = Masker.parseInt(value, min);
            // Example: min 1, max 10 and value 15 give the default 1.
            if (parsed < min || parsed > max) {
                System.err.println(String.format("Wartość parametru %s typu %s -> %d jest z poza wymaganego zakresu <%d,%d>", "TSingleParamDef", ParamType.vt_Integer.name(), parsed, this.min, this.max));
                this.defaultValue = "" + min;
            }
        }
    }

    private SingleParamDef() {
    }

    @Override
    public ParamDef copy() {
        // The copy shares the values and defaults arrays with this object, so changing an element
        // in one shows in the other.
        SingleParamDef sp = new SingleParamDef();
        sp.defaultValue = defaultValue;
        sp.description = description;
        sp.max = max;
        sp.min = min;
        sp.name = name;
        sp.type = type;
        sp.value = value;
        sp.values = values;
        sp.defaults = defaults;
        sp.required = required;
        return sp;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String[] getValues() {
        return values;
    }

    @Override
    public String[] getDefaults() {
        return defaults;
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public ParamType getType() {
        return type;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setValue(String value) {
        // The value is stored before the check, so an out-of-range integer is first kept and then
        // overwritten with min. For other types, null makes getValue return the default again.
        this.value = value;

        //Sprawdzanie poprawności wartości
        if (type == ParamType.vt_Integer) {
            int parsed = Masker.parseInt(value, min);
            if (parsed < min || parsed > max) {
                System.err.println(String.format("Wartość parametru %s typu %s -> %d jest z poza wymaganego zakresu <%d,%d>", "TSingleParamDef", ParamType.vt_Integer.name(), parsed, this.min, this.max));
                this.value = "" + min;
            }
        }
    }

    @Override
    public String getValue() {
        if (value == null) {
            return getDefaultValue();
        } else {
            return value;
        }
    }

    @Override
    public int indexOf() {
        if (type != ParamType.vt_IndexedList) {
            throw new UnsupportedOperationException("Parametr nie jest indeksowalny");
            
        }
        // The current value, or the default when none was set, is looked up with equals. A value
        // missing from the list throws NoSuchElementException.
        String current = getValue();
        final int count = values.length;
        for (int i = 0; i < count; i++) {
            if (values[i].equals(current)) {
                return i;
            }
        }
        throw new NoSuchElementException("Nie znaleziono na liście wartości: " + current + ", parametru: " + name + ", opis: " + description);
    }

    @Override
    public void setValueByIndex(int index) {
        if (type != ParamType.vt_IndexedList) {
            throw new UnsupportedOperationException("Parametr nie jest indeksowalny");            
        }
        // A negative index passes this check and fails at the array access with
        // ArrayIndexOutOfBoundsException.
        if (index >= values.length) {
            throw new IndexOutOfBoundsException();
        }
        value = values[index];
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String toString() {
        // Prints the value field itself, so an unset value shows as null rather than the default.
        return String.format("%s = %s\n%s", name, value, description);
    }
}
