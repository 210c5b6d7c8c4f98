/*
 * Static data access for the Pos, PosGroup and PosConfigParam tables. SQL text is built by small
 * helper methods, and parameter lists are built from DataMap rows. The write methods run begin,
 * then a probe query and an insert or update, then commit; they roll back on failure and close the
 * DbConnection when closeConnection is set. The shared ConnectionSource must be set through
 * setConnection before any write, because id conversion in the parameter builders goes through it.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.ConnectionSource;
import unnamed.DataAccessException;
import unnamed.DataMap;
import unnamed.DbConnection;
import unnamed.DbQueryHelper;
import unnamed.DbRowTemplate;
import unnamed.DbValue;
import unnamed.ParseException2;
import unnamed.PositionalParams;
import unnamed.Result;
import unnamed.TagBuilder;
import unnamed.TransactionBeginException;
import unnamed.TransactionEndException;

public class PosDao {

  /**
   * Used only for id conversion (toId and fromId), not for running queries; it stays null until
   * setConnection is called.
   */
  private static ConnectionSource connection = null;

  private static ConnectionSource getConnection() {
    return connection;
  }

  public static void setConnection(ConnectionSource connection) {
    PosDao.connection = connection;
  }

  /**
   * The three positional markers must stay in this order, because buildConfigParams binds them by
   * index as 1, 2 and 3.
   */
  private static String configParamSql() {
    String sql = "SELECT * ";
    sql += "From PosConfigParam ";
    sql += "Where PosGroupId=? And ParamGroup=? And ParamName=?";
    return sql;
  }

  /**
   * A TransactionEndException from begin is printed and swallowed, while a
   * TransactionBeginException reaches the caller.
   */
  private static void beginTransaction(DbConnection connection) throws TransactionBeginException {
    try {
      connection.begin();
    } catch (TransactionEndException e) {
      e.printStackTrace();
    }
  }

  /**
   * A commit failure becomes a DataAccessException, which the write methods answer with a rollback.
   */
  private static void commitTransaction(DbConnection connection) throws DataAccessException {
    try {
      connection.commit();
    } catch (SQLException e) {
      throw new DataAccessException(e.getMessage(), e);
    } catch (TransactionEndException e) {
      throw new DataAccessException(e.getMessage(), e);
    }
  }

  /**
   * Rollback errors are only printed, so the exception that led to the rollback is the one the
   * caller receives.
   */
  private static void rollbackTransaction(DbConnection connection) {
    try {
      connection.rollback();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (TransactionEndException e2) {
      e2.printStackTrace();
    }
  }

  private static String posByExternalIdSql() {
    String sql = "Select PosId,PosGroupId,Number,Name,IsActive,Type,Externalid,Creation,LastUpdate From Pos";
    sql += " Where ExternalId=?";
    return sql;
  }

  /**
   * Example: insertPosSql(false, true) gives "INSERT INTO Pos
   * (Type,Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) Values
   * (:Type,:Name,:PosGroupId,:IsActive,:Number,:Externalid,getdate(),getdate())". With withPosId
   * set, PosId, Creation and LastUpdate are bound from the row instead.
   */
  private static String insertPosSql(boolean withPosId, boolean withType) {
    String sql = "INSERT INTO Pos (";
    if (withType) {
      sql += "Type,";
    }
    if (withPosId)
      sql += "posId,";
    sql += "Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) ";
    sql += "Values (";
    if (withType) {
      sql += ":Type,";
    }
    if (withPosId)
      sql += ":PosId,";
    sql += ":Name,:PosGroupId,:IsActive,:Number,:Externalid,";
    sql += (withPosId ? ":Creation,:LastUpdate" : "getdate(),getdate()");
    sql += ")";
    return sql;
  }

  private static String insertPosGroupSql() {
    String sql = "INSERT INTO PosGroup (PosGroupId,Name,IsActive,Creation,LastUpdate) ";
    sql += "Values (:PosGroupId,:Name,:IsActive,getdate(),getdate())";
    return sql;
  }

  /**
   * Example: updatePosSql(true, false, false) sets Type, leaves Creation alone and stamps
   * LastUpdate=getdate(). With rewriteLastUpdate set, LastUpdate is bound from the row instead.
   */
  private static String updatePosSql(boolean rewriteType, boolean withCreation, boolean rewriteLastUpdate) {
    String sql = "Update Pos Set Name = :Name, PosGroupId= :PosGroupId, ";
    if (rewriteType)
      sql += "Type= :Type, ";
    if (withCreation)
      sql += "Creation= :Creation, ";
    sql += (rewriteLastUpdate ? "LastUpdate= :LastUpdate," : "LastUpdate=getdate(),");
    sql += "IsActive= :IsActive, Number = :Number, Externalid = :Externalid";
    sql += " Where PosId= :PosId";
    return sql;
  }

  private static String updatePosGroupSql() {
    String sql = "Update PosGroup Set Name = :Name, IsActive= :IsActive, LastUpdate=getdate()";
    sql += " Where PosGroupId= :PosGroupId";
    return sql;
  }

  /**
   * The POS id is read from the "PrinterId" key and is added only when it is non-null. Creation
   * and LastUpdate are added only when the row holds them, so any SQL that names them needs a row
   * that contains them.
   */
  private static ArrayList buildPosParams(DataMap pos, ConnectionSource conn) throws ParseException2 {
    ArrayList params = new ArrayList();
    DbValue posId = pos.getId("PrinterId");
    DbValue posGroupId = pos.getId("PosGroupId");
    if (!posId.isNull()) {
      params.add(DbQueryHelper.param("PosId", new Integer(conn.toId(posId))));
    }
    params.add(DbQueryHelper.param("PosGroupId", new Integer(conn.toId(posGroupId))));
    params.add(DbQueryHelper.param("Type", pos.getInt("PosPremiumType")));
    params.add(DbQueryHelper.param("Name", pos.getString("Name")));
    // The stored flag is the inverse of the row's IsDeleted: a deleted POS is written with
    // IsActive 0, any other with 1.
    params.add(DbQueryHelper.param("IsActive", pos.getBoolean("IsDeleted").booleanValue() ? 0 : 1));
    params.add(DbQueryHelper.param("Number", pos.getInt("Number")));
    params.add(DbQueryHelper.param("ExternalId", pos.getString("externalId")));
    if (pos.contains("Creation")) {
      params.add(DbQueryHelper.param("Creation", pos.getDate("Creation")));
    }
    if (pos.contains("LastUpdate")) {
      params.add(DbQueryHelper.param("LastUpdate", pos.getDate("LastUpdate")));
    }
    return params;
  }

  /**
   * Follows the same rules as buildPosParams: the group id is bound only when it is present, and
   * IsActive is the inverse of IsDeleted.
   */
  private static ArrayList buildPosGroupParams(DataMap posGroup, ConnectionSource conn) throws ParseException2 {
    ArrayList params = new ArrayList();
    DbValue posGroupId = posGroup.getId("PosGroupId");
    if (!posGroupId.isNull()) {
      params.add(DbQueryHelper.param("PosGroupId", new Integer(conn.toId(posGroupId))));
    }
    params.add(DbQueryHelper.param("Name", posGroup.getString("Name")));
    params.add(DbQueryHelper.param("IsActive", posGroup.getBoolean("IsDeleted").booleanValue() ? 0 : 1));
    return params;
  }

  /**
   * Returns the single row that PosRowMapper maps from the POS with this ExternalId. A
   * DataAccessException is wrapped again with the same message.
   */
  public static DataMap readPosByExternalId(DbConnection connection, String externalId, ConnectionSource posIdIdentity,
          boolean closeConnection) throws DataAccessException {
    try {
      return PositionalParams.queryRow(connection, posByExternalIdSql(),
              PositionalParams.stringParams(externalId), new PosRowMapper(posIdIdentity, connection),
              "Wyst\u0105pi\u0142 b\u0142\u0105d podczas odczytu kasy z bazy dla ExternalId=" + externalId, closeConnection);
    } catch (DataAccessException e) {
      throw new DataAccessException(e.getMessage(), e);
    }
  }

  private static String lastUpdatePosSql() {
    String sql = "Select LastUpdate from Pos";
    sql += " Where PosId=?";
    return sql;
  }

  private static String lastUpdatePosGroupSql() {
    String sql = "Select LastUpdate from PosGroup";
    sql += " Where PosGroupId=:PosGroupId";
    return sql;
  }

  /**
   * Inserts or updates one POS row in its own transaction and returns the row, with a generated id
   * when one was created. The row's id and syncMode decide whether the method inserts, updates, or
   * skips the write.
   */
  public static DataMap writePos(DbConnection connection, DataMap pos, String lastIdQuery, SyncMode syncMode, boolean withKey,
          boolean closeConnection) throws DataAccessException, TransactionBeginException {
    boolean withPosType = true;
    try {
      int posId;
      boolean exists;
      beginTransaction(connection);
      DbValue rowId = pos.getId("PrinterId");
      // With no id, the database generates one. lastIdQuery fetches it, fromId converts it, and it
      // is merged into the row under PrinterId so the caller gets the new id back.
      if (rowId.isNull()) {
        posId = DbQueryHelper.execute(connection, insertPosSql(false, withPosType), buildPosParams(pos, PosDao.getConnection()),
                lastIdQuery, false);
        DbValue dbId = getConnection().fromId(posId);
        DbRowTemplate meta = new DbRowTemplate();
        meta.put("PrinterId", dbId);
        pos = TagBuilder.merge(pos, meta);
      } else {
        exists = false;
        // Existence is checked only in these two modes. Any DataAccessException from the lookup is
        // taken to mean the row is absent.
        if (syncMode == SyncMode.SYNCHRONIZATION_WITH_CHECK || syncMode == SyncMode.REGENERATEDATABASE) {
          try {
            DataMap rowDate = PositionalParams.queryRow(connection, lastUpdatePosSql(),
                    PositionalParams.idParams(rowId, PosDao.getConnection()), new LastUpdateMapper(), "", false);
            exists = true;
            // In regeneration mode the write is skipped when the stored LastUpdate is later than
            // the incoming one. The transaction is rolled back and the row is returned unchanged;
            // the finally block still closes the connection.
            if (syncMode == SyncMode.REGENERATEDATABASE) {
              if (rowDate.getDate("LastUpdate").after(pos.getDate("LastUpdate"))) {
                rollbackTransaction(connection);
                return pos;
              }
            }
          } catch (DataAccessException e) {
            exists = false;
          }
        }
        // NORMAL mode updates by id without checking that the row exists, leaves Creation
        // untouched and stamps LastUpdate with the database time.
        if (syncMode == SyncMode.NORMAL) {
          DbQueryHelper.execute(connection, updatePosSql(withPosType, false, false), buildPosParams(pos, PosDao.getConnection())
                  , "", false);
        } else {
          // The other modes also overwrite Creation. LastUpdate comes from the row only in
          // REGENERATEDATABASE, so the stored timestamp matches the incoming one.
          boolean rewriteLastUpdate = false;
          if (syncMode == SyncMode.REGENERATEDATABASE)
            rewriteLastUpdate = true;
          if (exists)
            DbQueryHelper.execute(connection, updatePosSql(withPosType, true, rewriteLastUpdate), buildPosParams(pos,
                    PosDao.getConnection())
                    , "", false);
          else {
            // A missing row is inserted with its own PosId, Creation and LastUpdate. withKey
            // prepends IDENTITY_INSERT so the database accepts an explicit value for the identity
            // column.
            String sql = insertPosSql(true, withPosType);
            if (withKey) {
              sql = " SET IDENTITY_INSERT pos ON; " + sql;
            }
            DbQueryHelper.execute(connection, sql, buildPosParams(pos, PosDao.getConnection()), "", false);
          }
        }
      }
      // A failed commit surfaces as DataAccessException, so the handler below rolls the
      // transaction back.
      commitTransaction(connection);
    } catch (TransactionBeginException e1) {
      e1.printStackTrace();
      rollbackTransaction(connection);
      throw e1;
    } catch (DataAccessException e) {
      e.printStackTrace();
      rollbackTransaction(connection);
      throw new DataAccessException(e.getMessage(), e);
    } catch (ParseException2 e2) {
      // A parse failure while building parameters is reported as DataAccessException carrying the
      // connection description; the original exception is not attached.
      e2.printStackTrace();
      rollbackTransaction(connection);
      throw new DataAccessException(
              "[PosPremium:TDbLibOperator:posPrinterWrite]" + connection.describe() + " Wyst\u0105pi\u0142 b\u0142\u0105d podczas zapisywania kasy do bazy");
    } finally {
      if (closeConnection) {
        connection.close();
      }
    }
    return pos;

  }

  /**
   * Decides between insert and update by probing LastUpdate for the group id: a failed probe means
   * insert, a successful one means update. Each failure is rolled back and rethrown as
   * DataAccessException.
   */
  public static DataMap writePosGroup(DataMap posGroup, DbConnection connection, String desc, boolean closeConnection,
          boolean withKey) throws DataAccessException {
    boolean isInsert = true;
    try {
      beginTransaction(connection);
      try {
        DbQueryHelper.query(connection, lastUpdatePosGroupSql(), DbQueryHelper.idParam("PosGroupId",
                posGroup.getId("PosGroupId"), PosDao.getConnection()), new LastUpdateMapper(), "", false);
        isInsert = false;
      } catch (DataAccessException e) {
        isInsert = true;
      }

      if (isInsert) {

        // The group id is bound only when the row has one. withKey prepends IDENTITY_INSERT so
        // that explicit id is accepted.
        String sql = "";
        if (withKey)
          sql += " SET IDENTITY_INSERT PosGroup ON; ";
        sql += insertPosGroupSql();
        DbQueryHelper.execute(connection, sql, buildPosGroupParams(posGroup, PosDao.getConnection()), "", false);
      } else
        DbQueryHelper.execute(connection, updatePosGroupSql(), buildPosGroupParams(posGroup, PosDao.getConnection()), "", false);
      commitTransaction(connection);
    } catch (TransactionBeginException e1) {
      rollbackTransaction(connection);
      throw new DataAccessException(e1.getMessage(), e1);
    } catch (DataAccessException e2) {
      rollbackTransaction(connection);
      throw new DataAccessException(e2.getMessage(), e2);
    } catch (ParseException2 e3) {
      rollbackTransaction(connection);
      throw new DataAccessException(e3.getMessage(), e3);
    } finally {
      if (closeConnection) {
        connection.close();
      }
    }
    return posGroup;

  }

  /**
   * The indices 1 to 3 must follow the marker order in configParamSql.
   */
  private static ArrayList buildConfigParams(int posGroupId, String paramGroup, String paramName) {
    ArrayList params = PositionalParams.newParams();
    params.add(PositionalParams.param(1, posGroupId));
    params.add(PositionalParams.param(2, paramGroup));
    params.add(PositionalParams.param(3, paramName));
    return params;
  }

  /**
   * Returns ParamValue from the first matching row, or an empty string when nothing matches. The
   * result is closed before returning, and the connection is closed in finally whenever
   * closeConnection is set.
   */
  public static String readConfigParamValue(DbConnection dbConnection, int posGroupId, String paramGroup, String paramName,
          ConnectionSource idConverter, boolean closeConnection) throws DataAccessException {
    try {
      Result queryResult = PositionalParams.queryResult(dbConnection, configParamSql(), buildConfigParams(posGroupId, paramGroup,
              paramName), new ConfigParamMapper(idConverter), closeConnection);
      String paramValue = "";
      if (queryResult.hasRow()) {
        DataMap row = queryResult.row();
        paramValue = row.getString("ParamValue");
      }
      queryResult.close();
      return paramValue;
    } finally {
      if (closeConnection)
        dbConnection.close();
    }
  }

}
