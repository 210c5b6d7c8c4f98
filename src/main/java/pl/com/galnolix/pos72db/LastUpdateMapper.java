/*
 * Reads one value, LastUpdate, from a query row as a java.sql.Date. buildColumns ignores the
 * metadata it is given and declares a single column at position 0. mapRow looks that column's
 * index up and returns a one-element array holding the value.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;

import unnamed.DataType;
import unnamed.PositionalParams;
import unnamed.ResultHandler;
import unnamed.ColumnDefs;
import unnamed.TagBuilder;

class LastUpdateMapper implements ResultHandler {

  @Override
  public ColumnDefs buildColumns(ColumnDefs metaData) {
    ColumnDefs columns = TagBuilder.create();
    columns.put("LastUpdate", PositionalParams.typedParam(0, DataType.DATE));
    return columns;
  }

  @Override
  public Object[] mapRow(ColumnDefs columns, Object[] rowData) {
    Object[] row = new Object[1];
    row[0] = (Date) rowData[columns.column("LastUpdate").index()];
    return row;
  }
}
