/*
 * Activates or deactivates an operator's link to a shop in OperatorShops, then stamps the
 * operator's LastUpdate. Deactivation always runs an UPDATE. Activation runs an UPDATE or an
 * INSERT, depending on how a SELECT turns out. Neither method opens a transaction, and both close
 * the connection in finally when autoCloseConnection is set.
 */
package unnamed;

import java.util.ArrayList;

public class OperatorShopLinks {
    /**
     * Supplies the INSERT text for activateOperatorShop's insert branch, which binds OperatorId,
     * ShopId and IsActive.
     */
    private static OperatorShopQueries queries = null;
    
    /**
     * Takes shopId before operatorId, the reverse of activateOperatorShop.
     */
    public static void deactivateOperatorShop(DbValue shopId,DbValue operatorId,IdConverter idConv,DbConnection conn,boolean autoCloseConnection) throws DataAccessException, ParseException2 {
        try {
            
            {
                String sql = "UPDATE OperatorShops SET IsActive=:IsActive WHERE ShopId=:ShopId AND OperatorId=:OperatorId";
                ArrayList params = DbQueryHelper.newParamList();
                params.add(DbQueryHelper.param("ShopId", idConv.convert(shopId)));
                params.add(DbQueryHelper.param("OperatorId", idConv.convert(operatorId)));
                params.add(DbQueryHelper.param("IsActive",0));
                
                DbQueryHelper.execute(conn, sql, params, "", false);
            }
            
            // autoCloseConnection is also forwarded into the LastUpdate execute call, besides the
            // close in finally.
            updateOperatorLastUpdate(operatorId, idConv, conn, autoCloseConnection);
        }
        finally {
            if(autoCloseConnection) conn.close();
        }
    }
  
    public static void activateOperatorShop(DbValue operatorId,DbValue shopId,IdConverter idConv,DbConnection conn,boolean autoCloseConnection) throws DataAccessException, ParseException2 {
        try {
            boolean mayUpdate = true;
            
            // Only whether the SELECT throws DataAccessException decides the branch; the returned
            // rows are not examined.
            try {
                DbQueryHelper.query(conn, "SELECT * FROM OperatorShops WHERE OperatorId=:OperatorId AND ShopId=:ShopId", operatorShopParams(operatorId,shopId,idConv), null, "", false);
            }
            catch(DataAccessException e) {
                mayUpdate = false;
            }
            
            if(mayUpdate) {
                {
                    String sql = "UPDATE OperatorShops SET IsActive=:IsActive WHERE OperatorId=:OperatorId AND ShopId=:ShopId";
                    // Each statement gets a new parameter list from operatorShopParams rather than
                    // reusing the SELECT's list.
                    ArrayList params = operatorShopParams(operatorId,shopId,idConv);
                    params.add(DbQueryHelper.param("IsActive",1));
                    
                    DbQueryHelper.execute(conn, sql, params, "", false);
                }
            }
            else {
                {
                    String sql = queries.insertSql();
                    ArrayList params = operatorShopParams(operatorId,shopId,idConv);
                    params.add(DbQueryHelper.param("IsActive",1));
                    
                    DbQueryHelper.execute(conn, sql, params, "", false);
                }
            }
            
            updateOperatorLastUpdate(operatorId, idConv, conn, autoCloseConnection);
        } finally {
            if(autoCloseConnection) conn.close();
        }
    }
  
  private static void updateOperatorLastUpdate(DbValue operatorId,IdConverter idConv,DbConnection conn,boolean autoCloseConnection) throws DataAccessException
  {
    // idParam builds the single converted OperatorId parameter for this statement.
    DbQueryHelper.execute(conn, "UPDATE Operator set LastUpdate=getDate() WHERE OperatorId=:OperatorId", DbQueryHelper.idParam("OperatorId", operatorId, idConv), "", autoCloseConnection);
  }
  
  private static ArrayList operatorShopParams(DbValue operatorId,DbValue shopId,IdConverter idConv) throws ParseException2 {
    ArrayList result = DbQueryHelper.newParamList();
    result.add(DbQueryHelper.param("OperatorId",idConv.convert(operatorId)));
    result.add(DbQueryHelper.param("ShopId",idConv.convert(shopId)));
    return result;
  }
}
