package unnamed;

/**
 * Holds parallel column arrays that the table model indexes by column. The arrays are stored and
 * returned as given, with no copying. Column names set the column count, so the other arrays must
 * be at least as long.
 */
public class ReportLayout {
    
    private String columnNames [];
    private String fieldNames [];
    private int columnWidths[];
    
    int columnCodes[]; 
    
    final DayNavigationPanel owner;

    ReportLayout(DayNavigationPanel owner, String[] columnNames, String[] fieldNames, int[] columnCodes, int[] columnWidths) {
        this.owner = owner;
        this.columnNames = columnNames;
        this.columnWidths = columnWidths;
        this.fieldNames = fieldNames;
        this.columnCodes = columnCodes;
    }
    
   
    
    public String[] getColumnNames() { return columnNames; }
    
    public int[] getColumnWidths() { return columnWidths; }

    
    public int[] getColumnCodes() { return columnCodes; }
    
    public String [] getFieldNames() { return fieldNames; }
}
