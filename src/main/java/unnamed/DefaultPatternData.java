/*
 * Holds the values that PatternFormatter substitutes for the tokens of a pattern, one slot per
 * token kind. A slot left null tells the formatter that its token has no value.
 */
package unnamed;

class DefaultPatternData implements PatternData {

    /**
     * Numeric slots start null rather than zero, so an unset value can be told apart from 0. The
     * int setters box their argument into a new Integer.
     */
    private String separator = null;
    private Integer number = null;
    private Integer century = null;
    private Integer length = null;
    private CalendarDate date = null;
    private Integer ordinal = null;
    private Integer page = null;
    private Integer span = null;
    private String suffix = "";
    private String text;
    
    public String getSuffix() {
        return suffix;
    }
    
    public String getSeparator() {
        return separator;
    }
    
    public void setSeparator(String separator) {
        this.separator = separator;
    }
    
    public Integer getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = new Integer(number);
    }

    public Integer getCentury() {
        return century;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = new Integer(length);
    }

    public CalendarDate getDate() {
        return date;
    }

    /**
     * Keeps the result of date.copy() instead of the caller's object. A null date throws
     * NullPointerException here.
     */
    public void setDate(CalendarDate date) {
        this.date = date.copy();
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    /**
     * Unlike the other numeric setters this takes an Integer, so null can clear the ordinal, and
     * the formatter then removes a \k token.
     */
    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = new Integer(page);
    }

    public Integer getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = new Integer(span);
    }

    public String getText() {
        return text;
    }
    
}
