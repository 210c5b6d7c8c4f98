/*
 * Describes one report column: its title comes from the table at its index, it has no tooltip and
 * it is never editable.
 */
package unnamed;

 class ReportColumn implements ColumnInfo {
  final int index;
  final ReportTableModel table;
  ReportColumn(ReportTableModel table, int index) {
    this.table = table;
    this.index = index;
  }

  @Override
  public String getCellTooltip(int row) {
    return "";
  }


  @Override
  public String getTitle() {
    return table.getColumnName(index);
  }


  @Override
  public boolean isEditable() {
    return false;
  }

}
