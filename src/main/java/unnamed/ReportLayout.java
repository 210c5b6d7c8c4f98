/*
 * Holds parallel per-column arrays for a report table (titles, field names, widths and
 * alignments), all indexed by column position. The arrays are stored as given and returned as the
 * same references, so a change made by a caller is seen by every reader.
 */
package unnamed;

public class ReportLayout {
    
    private String columnNames [];
    private String fieldNames [];
    private int columnAlignments[];
    
    /**
     * Package-visible, so code in the package can replace the widths directly.
     */
    int columnWidths[]; 
    
    final DayNavigationPanel owner;

    ReportLayout(DayNavigationPanel owner, String[] columnNames, String[] fieldNames, int[] columnWidths, int[] columnAlignments) {
        this.owner = owner;
        this.columnNames = columnNames;
        this.columnAlignments = columnAlignments;
        this.fieldNames = fieldNames;
        this.columnWidths = columnWidths;
    }
    
   
    
    public String[] getColumnNames() { return columnNames; }
    
    public int[] getColumnAlignments() { return columnAlignments; }

    
    public int[] getColumnWidths() { return columnWidths; }
    
    public String [] getFieldNames() { return fieldNames; }
}
