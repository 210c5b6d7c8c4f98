/*
 * Reads, writes and links shop rows through named-parameter SQL built by the private static
 * builders. readShopById and readShopByCustomerId run one SELECT through DbQueryHelper.queryOne
 * and merge the row with the shop's export flag from ShopExportConfig. writeShop opens a
 * transaction and inserts or updates the Shop row, choosing by whether the map has ShopId and by
 * WriteMode. On the same connection it then syncs operator and customer links, stores the export
 * flag and replaces category values, then commits and re-reads the shop. The tryToClose and close
 * flags let callers chain these calls on one connection, and writeShop passes false to its inner
 * calls.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings({"ThrowableResultOfMethodCallIgnored", "UseOfObsoleteCollectionType", "BooleanMethodIsAlwaysInverted"})
public class ShopRepository {

 // Base SELECT shared by both readers; the left joins give one row per category value of a shop,
 // or a single row with null CategoryValueId and CategoryId when it has none.
 private static String selectShopSql() {
  return "SELECT Shop.ShopId,Shop.IsActive,Shop.Name,Shop.ShortName,Shop.NIP,Shop.Number,Shop.LastUpdate,Shop.Creation,Shop.GroupId"
          + ", Shop.CzasImportuKK"
          + ",  Shop.CzasEksportuKK"
          + ",  Shop.CzasPotwEksportuKK"
          + ",  Shop.SerialNo"
          + ",Shop.CustomerId"
          + "," + " ShopCategoryValues.CategoryValueId as CategoryValueId,"
          + " ShopCategoryValue.CategoryId as CategoryId,"
          + " Shop.IsCentralStore as IsCentralStore,"
          + " Shop.ShopType as ShopType"
          + " FROM Shop"
          + " Left Join ShopCategoryValues On Shop.ShopId=ShopCategoryValues.ShopId"
          + " Left Join ShopCategoryValue on ShopCategoryValues.CategoryValueId=ShopCategoryValue.CategoryValueId";
 }

 private static String selectShopByIdSql() {
  return selectShopSql() + " WHERE Shop.ShopId=:ShopId";
 }

 private static String selectShopByCustomerIdSql() {
  return selectShopSql() + " WHERE Shop.CustomerId = :dCustomerId";
 }

 private static String updateShopSql() {
  // Ends without a WHERE clause; callers append the timestamp columns and WHERE ShopId=:ShopId, so
  // it is never run on its own.
  return "UPDATE Shop SET Name=:Name,ShortName=:ShortName,NIP=:NIP,Number=:Number,SerialNo=:SerialNo,CustomerId=:CustomerId,GroupId=:GroupId,IsActive=:IsActive,CzasImportuKK=:importDate,CzasEksportuKK=:exportDate,CzasPotwEksportuKK=:lastConfirmedExportDate,IsCentralStore=:IsCentralStore,ShopType=:ShopType";
 }

 private static String updateShopWithLastUpdateSql() {
  return updateShopSql() + " ,LastUpdate=getdate() WHERE ShopId=:ShopId";
 }

 // With regen true both Creation and LastUpdate come from parameters; otherwise LastUpdate is the
 // server time from getDate().
 private static String updateShopWithCreationSql(boolean regen) {
  if (regen) {
   return updateShopSql() + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE ShopId=:ShopId";
  } else {
   return updateShopSql() + ",Creation=:Creation,LastUpdate=getDate() WHERE ShopId=:ShopId";
  }
 }

 private static String deleteShopCategoryValuesSql() {
  return "DELETE FROM ShopCategoryValues WHERE ShopId=:ShopId";
 }

 private static String insertShopCategoryValueSql() {
  return "INSERT INTO  ShopCategoryValues( CategoryValueId,ShopId) VALUES("
          + ":CategoryValueId,:ShopId)";
 }

 private static String insertShopPrefixSql() {
  // Leaves the VALUES list open so insertShopSql and insertShopWithCreationSql can append the two
  // timestamp values; identyfikatortowaru and IdentyfikatorKontrahenta are always written as 1.
  return "INSERT INTO Shop(ShopType,Name,ShortName,NIP,Number,SerialNo,CustomerId,GroupId,identyfikatortowaru,IdentyfikatorKontrahenta,IsActive,CzasImportuKK,CzasEksportuKK,CzasPotwEksportuKK,IsCentralStore,Creation,LastUpdate) "
          + "VALUES(:ShopType,:Name,:ShortName,:NIP,:Number,:SerialNo,:CustomerId,:GroupId,1,1,:IsActive,:importDate,:exportDate,:lastConfirmedExportDate,:IsCentralStore";
 }

 private static String insertShopSql() {
  return ShopRepository.insertShopPrefixSql() + ",getdate(),getdate())";
 }

 private static String insertShopWithCreationSql() {
  return ShopRepository.insertShopPrefixSql() + ",:Creation,getDate())";
 }

 private static String insertShopWithIdPrefixSql() {
  // Same columns as the insert prefix plus an explicit ShopId, so the caller supplies the key;
  // insertShopWithIdSql closes the list.
  return "INSERT INTO Shop(ShopType,Name,ShopId,ShortName,NIP,Number,SerialNo,CustomerId,GroupId,IsActive,CzasImportuKK,CzasEksportuKK,CzasPotwEksportuKK,IsCentralStore,identyfikatortowaru,IdentyfikatorKontrahenta,Creation,LastUpdate)"
          + " VALUES(:ShopType,:Name,:ShopId,:ShortName,:NIP,:Number,:SerialNo,:CustomerId,:GroupId,:IsActive,:importDate,:exportDate,:lastConfirmedExportDate,:IsCentralStore,1,1";
 }

 private static String insertShopWithIdSql(boolean regen) {
  if (regen) {
   return insertShopWithIdPrefixSql() + ",:Creation,:LastUpdate)";
  } else {
   return insertShopWithIdPrefixSql() + ",:Creation,getDate())";
  }
 }

 private static String selectLastUpdateSql() {
  return "Select LastUpdate FROM Shop WHERE ShopId=:ShopId";
 }

 // The ShopId of the found row, not the customer id, keys the export config lookup.
 // DataAccessException and ParseException2 are rewrapped as ShopWriteException with the same
 // message, and the finally closes the connection whenever tryToClose is set, whether the read
 // succeeded or not.
 public static DataMap readShopByCustomerId(DbValue dCustomerId,
         DbConnection connection, IdMapper idMapper, boolean tryToClose) throws ShopWriteException {
  try {
   DataMap data = DbQueryHelper.queryOne(
           connection,
           selectShopByCustomerIdSql(),
           DbQueryHelper.param("dCustomerId", dCustomerId, idMapper),
           new ShopRowMapper(idMapper),
           "Blad shopReadByCustomerId",
           Boolean.FALSE);
   return TagBuilder.merge(data, new ShopExportConfig(data.getDbValue("ShopId"),
           idMapper,
           connection).readExportConfig());
  } catch (DataAccessException ex) {
   throw new ShopWriteException(ex.getMessage(), ex);
  } catch (ParseException2 ex) {
   throw new ShopWriteException(ex.getMessage(), ex);
  } finally {
   if (tryToClose) {
    connection.close();
   }
  }
 }

 // Same flow as readShopByCustomerId but keyed by the given dShopId; writeShop calls it with
 // tryToClose false to hand back the stored state.
 public static DataMap readShopById(DbValue dShopId, DbConnection connection, IdMapper idMapper,
         boolean tryToClose) throws ShopWriteException {
  try {
   return TagBuilder.merge(DbQueryHelper.queryOne(
           connection,
           selectShopByIdSql(),
           DbQueryHelper.param("ShopId", dShopId, idMapper),
           new ShopRowMapper(idMapper),
           "blad shopReadById",
           Boolean.FALSE), new ShopExportConfig(dShopId,
           idMapper,
           connection).readExportConfig());
  } catch (DataAccessException ex) {
   throw new ShopWriteException(ex.getMessage(), ex);
  } finally {

   if (tryToClose) {
    connection.close();
   }
  }

 }

 // Works out the difference between the new and old customer id lists. Ids only in customers are
 // linked through CustomerDao.updateShopLink, ids only in oldcustomers go to
 // CustomerDao.deactivateShops, and ids in both are left alone. Example: new [3,1] and old [2,1]
 // sort to [1,3] and [1,2]; 1 is found and removed from old, 3 is linked, and the remaining 2 is
 // deactivated.
 @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
 public static void syncShopCustomers(DbValue shopId, DataList customers,
         DataList oldcustomers, DbConnection transaction, boolean close,
         IdMapper mapper) throws DataAccessException, ParseException2 {
  try {
   ArrayList<DbValue> nowi = new ArrayList<>();
   ArrayList<DbValue> stari = new ArrayList<>();


   for (int i = 0; i < customers.size(); i++) {
    nowi.add(((DataMap) customers.get(i)).getDbValue("CustomerId"));
   }

   for (int i = 0; i < oldcustomers.size(); i++) {
    stari.add(((DataMap) oldcustomers.get(i)).getDbValue("CustomerId"));
   }

   EntityIdComparator comparator = new EntityIdComparator();

   // Both lists are sorted with the same comparator because binarySearch on stari only gives a
   // defined result on a list sorted by that comparator.
   Collections.sort(nowi, comparator);
   Collections.sort(stari, comparator);


   for (int i = 0; i < nowi.size(); i++) {
    DbValue id = nowi.get(i);
    int index = Collections.binarySearch(stari, id, comparator);
    if (index >= 0) {
     // Removing the match leaves in stari only ids that are absent from the new list; a duplicate
     // new id finds nothing the second time and is linked again.
     stari.remove(index);
    } else {
     CustomerDao.updateShopLink(id, shopId, transaction, mapper,
             false);
    }

   }

   for (int i = 0; i < stari.size(); i++) {
    CustomerDao.deactivateShops(stari.get(i), transaction, mapper);
   }

  } finally {
   if (close) {
    transaction.close();
   }
  }

 }

 // Same set difference as syncShopCustomers, applied to OperatorId. New ids are passed to
 // OperatorShopLinks.activateOperatorShop and ids only in oldOperators to deactivateOperatorShop.
 @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
 public static void syncShopOperators(DbValue shopId,
         DataList operators, DataList oldOperators, DbConnection transaction,
         boolean close, IdMapper mapper) throws DataAccessException, ParseException2 {
  try {
   ArrayList<DbValue> nowi = new ArrayList<>();
   ArrayList<DbValue> stari = new ArrayList<>();
   for (int i = 0; i < operators.size(); i++) {
    nowi.add(((DataMap) operators.get(i)).getDbValue("OperatorId"));
   }

   for (int i = 0; i < oldOperators.size(); i++) {
    stari.add(((DataMap) oldOperators.get(i)).getDbValue("OperatorId"));
   }

   EntityIdComparator comparator = new EntityIdComparator();

   Collections.sort(nowi, comparator);
   Collections.sort(stari, comparator);

   for (int i = 0; i < nowi.size(); i++) {
    DbValue id = nowi.get(i);
    int index = Collections.binarySearch(stari, id, comparator);
    if (index >= 0) {
     stari.remove(index);
    } else {
     OperatorShopLinks.activateOperatorShop(id, shopId,
             mapper, transaction, false);
    }
   }

   for (int i = 0; i < stari.size(); i++) {
    OperatorShopLinks.deactivateOperatorShop(shopId, stari.get(i),
            mapper, transaction, false);
   }

  } finally {
   // writeShop passes close as false so the connection stays open for its remaining steps; when
   // close is true the finally closes it even if a link call throws.
   if (close) {
    transaction.close();
   }
  }
 }

 // The map's ShopId decides between insert and update, and mode selects the SQL. NORMAL uses
 // server timestamps. SYNCHRONIZATION with a ShopId always inserts with that key.
 // SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE update the row if its LastUpdate can be read
 // and insert it otherwise. TransactionOpenException and DataAccessException roll back and become
 // ShopWriteException. On normal completion the returned map is the row re-read in the finally
 // block, not the caller's map.
 @SuppressWarnings({"NestedAssignment", "SuspiciousMethodCalls", "ConstantConditions"})
 public static DataMap writeShop(DataMap shop, DbConnection connection,
         String lastIdQuery, WriteMode mode, boolean withKey, IdMapper mapper, boolean tryToClose) throws ShopWriteException {
  // Set only for REGENERATEDATABASE on an existing ShopId; it switches both the keyed insert and
  // the update to store the caller's LastUpdate.
  boolean regen = false;
  try {
   startTransaction(connection);
   ArrayList params = new ArrayList();

   try {
    int insertId = -1;
    if (!shop.contains("ShopId")) {
     //INSERT
     addShopInsertParams(shop, mapper, params);

     // These modes keep the source Creation date, while insertShopWithCreationSql sets LastUpdate
     // to server time.
     if (mode == WriteMode.SYNCHRONIZATION || mode == WriteMode.SYNCHRONIZATION_WITH_CHECK || mode == WriteMode.REGENERATEDATABASE) {
      params.add(DbQueryHelper.param("Creation", shop.getDate("Creation")));
      insertId = DbQueryHelper.execute(connection,
              insertShopWithCreationSql(),
              params,
              lastIdQuery,
              Boolean.FALSE);
     }
     if (mode == WriteMode.NORMAL) {
      insertId = DbQueryHelper.execute(connection,
              insertShopSql(),
              params,
              lastIdQuery,
              Boolean.FALSE);
     }


     // The id returned by execute for lastIdQuery becomes the map's ShopId, so the link, config
     // and category steps below use the new key.
     DbRowTemplate idRow = new DbRowTemplate();
     idRow.param("ShopId", mapper.toDbValue(insertId));
     shop = TagBuilder.merge(shop, idRow);

    } else {
     shop.getDbValue("ShopId");

     // params gets one full set of shop columns here, and each mode branch below appends only the
     // extra names its statement uses.
     addShopParams(shop, mapper, params);

     if (mode == WriteMode.SYNCHRONIZATION) {
      params.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
      params.add(DbQueryHelper.param("Creation", shop.getDate("Creation")));
      if (withKey) {
       // IDENTITY_INSERT must be on in the same batch for SQL Server to accept an explicit ShopId;
       // withKey decides whether that prefix is sent.
       insertId = DbQueryHelper.execute(connection,
               " SET IDENTITY_INSERT shop ON; " + insertShopWithIdSql(Boolean.FALSE),
               params,
               lastIdQuery,
               Boolean.FALSE);
      } else {
       insertId = DbQueryHelper.execute(connection,
               insertShopWithIdSql(Boolean.FALSE),
               params,
               lastIdQuery,
               Boolean.FALSE);
      }
      DbRowTemplate idRow = new DbRowTemplate();
      idRow.param("ShopId", mapper.toDbValue(insertId));
      shop = TagBuilder.merge(shop, idRow);
     }
     if (mode == WriteMode.SYNCHRONIZATION_WITH_CHECK || mode == WriteMode.REGENERATEDATABASE) {
      // A DataAccessException from the LastUpdate lookup is taken to mean the row is missing,
      // which turns the write into an insert with the given key.
      boolean istnieje = true;
      try {
       DataMap out = DbQueryHelper.queryOne(connection,
               selectLastUpdateSql(),
               DbQueryHelper.param("ShopId", shop.getDbValue("ShopId"), mapper),
               new ShopTimestampMapper(),
               "",
               Boolean.FALSE);
       // The stored row wins when it is newer: stored 10:05 against incoming 10:00 commits with
       // nothing written and returns. Equal times are not after each other, so the update goes
       // ahead. This return value is fixed before finally runs, so this path hands back the
       // caller's map rather than the re-read one.
       if (mode == WriteMode.REGENERATEDATABASE) {
        if (out.getDate("LastUpdate").after(shop.getDate("LastUpdate"))) {
         commitTransaction(connection);
         return shop;                //tutaj jest to co jest w bazie jest nowsze niz to co mamy wiec niech nam sie nie ubzdura,ze jest starsze i ni chce jego przyjac
        }
       }
      } catch (DataAccessException ex) {
       istnieje = false;
      }
      if (mode == WriteMode.REGENERATEDATABASE) {
       regen = true;
      }
      if (!istnieje) {
       params.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
       if (regen) {
        params.add(DbQueryHelper.param("Creation", shop.getDate("Creation")));
        params.add(DbQueryHelper.param("LastUpdate", shop.getDate("LastUpdate")));
       } else {
        params.add(DbQueryHelper.param("Creation", shop.getDate("Creation")));
       }
       String identityInsertPrefix = "";
       if (withKey) {
        identityInsertPrefix = " SET IDENTITY_INSERT shop ON; ";
       }
       insertId = DbQueryHelper.execute(connection,
               identityInsertPrefix + insertShopWithIdSql(regen),
               params,
               lastIdQuery,
               Boolean.FALSE);
       DbRowTemplate idRow = new DbRowTemplate();
       idRow.param("ShopId", mapper.toDbValue(insertId));
       shop = TagBuilder.merge(shop, idRow);
      } else {
       params.add(DbQueryHelper.param("Creation", shop.getDate("Creation")));
       if (regen) {
        params.add(DbQueryHelper.param("LastUpdate", shop.getDate("LastUpdate")));
        params.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
       } else {
        params.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
       }
       // This update keeps the given ShopId and sets Creation, and LastUpdate from the map only
       // when regen is set.
       if (withKey) {
        DbQueryHelper.execute(connection,
                " SET IDENTITY_INSERT shop ON; " + updateShopWithCreationSql(regen),
                params,
                "",
                Boolean.FALSE);

       } else {
        DbQueryHelper.execute(connection,
                updateShopWithCreationSql(regen),
                params,
                lastIdQuery,
                Boolean.FALSE);
       }
      }

     }

     // NORMAL updates never touch Creation; updateShopWithLastUpdateSql sets LastUpdate from the
     // server clock.
     if (mode == WriteMode.NORMAL) {
      params.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
      DbQueryHelper.execute(connection,
              updateShopWithLastUpdateSql(),
              params,
              "",
              Boolean.FALSE);
     }

    }

    //nowe kontrahenci i operatorzy

    DbValue dShopId = shop.getDbValue("ShopId");

    // Links are synced only when both current and old lists are present, since the difference
    // needs both; close is false so the connection stays open for the rest of the write.
    if (shop.contains("Operators") && shop.contains("OldOperators")) {
     syncShopOperators(dShopId, shop.getDataList("Operators"), shop.getDataList("OldOperators"), connection, false, mapper);
    }

    if (shop.contains("Customers") && shop.contains("OldCustomers")) {
     syncShopCustomers(dShopId, shop.getDataList("Customers"), shop.getDataList("OldCustomers"), connection, false, mapper);
    }

    // writeExportConfig writes the export flag only if the map carries IsFullNextExport.
    ShopExportConfig config = new ShopExportConfig(dShopId, mapper, connection);

    config.writeExportConfig(shop);

    // Category values are always deleted first and then re-inserted from Categories, so a map
    // without Categories leaves the shop with none.
    try {
     ArrayList deleteParams = new ArrayList<>();
     deleteParams.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
     DbQueryHelper.execute(connection,
             deleteShopCategoryValuesSql(),
             deleteParams,
             "",
             Boolean.FALSE);
    } catch (ParseException2 ex) {
     throw new DataAccessException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
    }

    if (shop.contains("Categories")) {//dopisanie nowych itemków
     try {
      DataList categories = shop.getDataList("Categories");
      for (int i = 0; i < categories.size(); i++) {
       ArrayList categoryParams = new ArrayList<>();
       // Only the first value produced by mapper.toDbValues for CatVal is stored.
       categoryParams.add(DbQueryHelper.param(
               "CategoryValueId",
               mapper.toDbValues(((DataMap) categories.get(i)).getDbValue("CatVal"))[0]));
       categoryParams.add(DbQueryHelper.param("ShopId", mapper.toDbValue(shop.getDbValue("ShopId"))));
       DbQueryHelper.execute(connection,
               insertShopCategoryValueSql(),
               categoryParams,
               "",
               Boolean.FALSE);
      }
     } catch (ParseException2 ex) {
      ex.printStackTrace();
      throw new DataAccessException("Błąd w funkcji TDbLibShop.ShopWrite Categories " + ex.getMessage(), ex);
     }
    }


   } catch (ParseException2 ex) {
    throw new DataAccessException("Błąd w funkcji shopWrite", ex);
   }

   // The commit runs only after every step above succeeded; a DataAccessException, ParseException2
   // or TransactionOpenException raised earlier reaches the catches below and rolls the whole
   // write back.
   commitTransaction(connection);

  } catch (TransactionOpenException ex) {
   rollbackTransaction(connection);
   throw new ShopWriteException("Błąd w funkcji shopWrite", ex);
  } catch (DataAccessException ex) {
   rollbackTransaction(connection);
   ex.printStackTrace();
   throw new ShopWriteException("Błąd w funkcji shopWrite", ex);
  } finally {
   // The finally re-reads the shop on every exit, including failed writes; on success its result
   // is what the final return hands back.
   try {
    shop = readShopById(
            shop.getDbValue("ShopId"),
            connection,
            mapper,
            Boolean.FALSE);
   } catch (ParseException2 ex) {
   }

   if (tryToClose) {
    connection.close();
   }

  }
  return shop;
 }

 // Binds the shared columns for update and keyed-insert statements. Missing optional values are
 // bound as typed SQL nulls (INTEGER for ids, TIMESTAMP for dates), so every named parameter in
 // the SQL still gets a value.
 @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
 private static void addShopParams(DataMap shop,
         IdMapper mapper, ArrayList params
 ) throws ParseException2 {
  params.add(DbQueryHelper.param("ShopType", shop.getInt("ShopType")));
  params.add(DbQueryHelper.param("Name", shop.getString("Name")));

  params.add(DbQueryHelper.param("ShortName", shop.getString("ShortName")));

  params.add(DbQueryHelper.param("NIP", shop.getString("NIP")));
  params.add(DbQueryHelper.param("Number", shop.getInt("Number")));
  params.add(DbQueryHelper.param("SerialNo", shop.getString("SerialNo")));

  if (shop.contains("CustomerId") && !shop.getDbValue("CustomerId").isNull()) {
   params.add(DbQueryHelper.param("CustomerId", mapper.toDbValue(shop.getDbValue("CustomerId"))));
  } else {
   params.add(DbQueryHelper.param("CustomerId", SqlType.INTEGER));
  }
  // IsActive is the inverse of IsDeleted, and exactly one of these two checks adds it; for
  // example, IsDeleted true gives IsActive 0.
  if (shop.getBoolean("IsDeleted")) {
   params.add(DbQueryHelper.param("IsActive", 0));
  }
  if (!shop.getBoolean("IsDeleted")) {
   params.add(DbQueryHelper.param("IsActive", 1));
  }
  if (shop.contains("GroupId")) {
   params.add(DbQueryHelper.param("GroupId", mapper.toDbValue(shop.getDbValue("GroupId"))));
  } else {
   params.add(DbQueryHelper.param("GroupId", SqlType.INTEGER));
  }
  if (shop.contains("Import") && shop.getDate("Import") != null) {
   params.add(DbQueryHelper.param("importDate", shop.getDate("Import")));
  } else {
   params.add(DbQueryHelper.param("importDate", SqlType.TIMESTAMP));
  }
  if (shop.contains("Export") && shop.getDate("Export") != null) {
   params.add(DbQueryHelper.param("exportDate", shop.getDate("Export")));
  } else {
   params.add(DbQueryHelper.param("exportDate", SqlType.TIMESTAMP));
  }
  if (shop.contains("LastConfirmedExport") && shop.getDate("LastConfirmedExport") != null) {
   params.add(DbQueryHelper.param("lastConfirmedExportDate", shop.getDate("LastConfirmedExport")));
  } else {
   params.add(DbQueryHelper.param("lastConfirmedExportDate", SqlType.TIMESTAMP));
  }
  // Stored as 1 only when the key is present and true; absent or false gives 0.
  if (shop.contains("IsCentralStore") && shop.getBoolean("IsCentralStore")) {
   params.add(DbQueryHelper.param("IsCentralStore", 1));
  } else {
   params.add(DbQueryHelper.param("IsCentralStore", 0));
  }
 }

 // Binds the same names as addShopParams for inserts without a key; here CustomerId is checked
 // only with isNull, without a contains test.
 @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
 private static void addShopInsertParams(DataMap shop,
         IdMapper mapper, ArrayList params) throws ParseException2 {
  params.add(DbQueryHelper.param("ShopType", shop.getInt("ShopType")));
  params.add(DbQueryHelper.param("Name", shop.getString("Name")));
  params.add(DbQueryHelper.param("ShortName", shop.getString("ShortName")));
  params.add(DbQueryHelper.param("NIP", shop.getString("NIP")));
  params.add(DbQueryHelper.param("Number", shop.getInt("Number")));
  params.add(DbQueryHelper.param("SerialNo", shop.getString("SerialNo")));
  if (!shop.getDbValue("CustomerId").isNull()) {
   params.add(DbQueryHelper.param("CustomerId", mapper.toDbValue(shop.getDbValue("CustomerId"))));
  } else {
   params.add(DbQueryHelper.param("CustomerId", SqlType.INTEGER));
  }
  if (shop.getBoolean("IsDeleted")) {
   params.add(DbQueryHelper.param("IsActive", 0));
  }
  if (!shop.getBoolean("IsDeleted")) {
   params.add(DbQueryHelper.param("IsActive", 1));
  }
  if (shop.contains("GroupId")) {
   params.add(DbQueryHelper.param("GroupId", mapper.toDbValue(shop.getDbValue("GroupId"))));
  } else {
   params.add(DbQueryHelper.param("GroupId", SqlType.INTEGER));
  }
  if (shop.contains("Import") && shop.getDate("Import") != null) {
   params.add(DbQueryHelper.param("importDate", shop.getDate("Import")));
  } else {
   params.add(DbQueryHelper.param("importDate", SqlType.TIMESTAMP));
  }
  if (shop.contains("Export") && shop.getDate("Export") != null) {
   params.add(DbQueryHelper.param("exportDate", shop.getDate("Export")));
  } else {
   params.add(DbQueryHelper.param("exportDate", SqlType.TIMESTAMP));
  }
  if (shop.contains("LastConfirmedExport") && shop.getDate("LastConfirmedExport") != null) {
   params.add(DbQueryHelper.param("lastConfirmedExportDate", shop.getDate("LastConfirmedExport")));
  } else {
   params.add(DbQueryHelper.param("lastConfirmedExportDate", SqlType.TIMESTAMP));
  }
  if (shop.contains("IsCentralStore") && shop.getBoolean("IsCentralStore")) {
   params.add(DbQueryHelper.param("IsCentralStore", 1));
  } else {
   params.add(DbQueryHelper.param("IsCentralStore", 0));
  }

 }

 // Both begin failures become TransactionOpenException, which writeShop answers with a rollback.
 private static void startTransaction(DbConnection connection) throws TransactionOpenException {
  try {
   connection.begin();
  } catch (TransactionBeginException ex) {
   throw new TransactionOpenException(ex.getMessage(), ex);
  } catch (TransactionEndException ex) {
   throw new TransactionOpenException(ex.getMessage(), ex);
  }
 }

 // A commit failure ends writeShop with ShopWriteException; rollback failures are only printed.
 private static void commitTransaction(DbConnection connection) throws ShopWriteException {
  try {
   connection.commit();
  } catch (SQLException ex) {
   throw new ShopWriteException("Błąd w funkcji shopWrite", ex);
  } catch (TransactionEndException ex) {
   throw new ShopWriteException("Błąd w funkcji shopWrite", ex);
  }
 }

 // Failures are printed and swallowed, so writeShop still throws its ShopWriteException with the
 // original cause.
 private static void rollbackTransaction(DbConnection connection) {
  try {
   connection.rollback();
  } catch (SQLException ex) {
   ex.printStackTrace();
  } catch (TransactionEndException ex) {
   ex.printStackTrace();
  }
 }

}
