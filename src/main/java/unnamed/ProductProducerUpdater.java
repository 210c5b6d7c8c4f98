/*
 * Sets or clears a product's producer and stamps its LastUpdate, closing the connection afterward
 * when autoCloseConnection is set.
 */
package unnamed;

import java.util.ArrayList;

public class ProductProducerUpdater
{
  private static String setProducerSql() { return "UPDATE Product SET ProducerId=:ProducerId,LastUpdate=getDate() WHERE ProductId=:ProductId"; }
  private static String clearProducerSql() { return "UPDATE Product SET ProducerId=NULL,LastUpdate=getDate() WHERE ProductId=:ProductId"; }
  
  public static void updateProductProducer(DbValue producerId,DbValue productId,IdConverter idConv,DbConnection connection,boolean autoCloseConnection) throws DataAccessException, ParseException2
  {
    try
    {
      ArrayList params = new ArrayList();
      params.add(DbQueryHelper.param("ProductId",idConv.convert(productId)));
      
      // A null reference or a DbValue reporting isNull selects the clearing statement, which binds
      // only ProductId and writes NULL.
      if(producerId==null || producerId.isNull())
      {
        DbQueryHelper.execute(connection, clearProducerSql(), params, "", false);
      }
      else
      {
        params.add(DbQueryHelper.param("ProducerId",idConv.convert(producerId)));
        DbQueryHelper.execute(connection, setProducerSql(), params, "", false);
      }
    }
    finally
    {
      if(autoCloseConnection) connection.close();
    }
  }
}
