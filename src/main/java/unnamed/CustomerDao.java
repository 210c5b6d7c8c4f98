/*
 * Loads and saves customer rows together with their loyalty cards, category values, shop link and
 * product links. Reads go through one wide joined SELECT whose rows CustomerRowMapper turns into a
 * DataMap. write inserts or updates the Customer row from 42 positional parameters built by
 * buildCustomerParams, then sets the external id, shop link, producer and supplier product links,
 * cards and categories, in that order, all on one connection and optionally inside one
 * transaction. The insert column list, the update SET list and the parameter builder share the
 * same positions and must stay aligned. write passes false as closeConnection to every helper, so
 * the connection stays open until its own finally block has re-read the customer.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Every member is static and there are no fields; each method works only on the connection it is
 * given.
 */
public class CustomerDao {

    /**
     * Returns one row per combination of joined rows. The card subquery keeps only active cards
     * and the shop subquery only active links, so a customer with two category values or two
     * active cards comes back as more than one row. The left joins keep a customer who has none of
     * these, with those columns null.
     */
    private static String baseSelect() {
        return "SELECT " +
                "Customer.ReceiverRebate " +
                ",Customer.SupplierRebate " +
                ",Customer.ReceiverPaymentFormId " +
                ",Customer.SupplierPaymentFormId " +
                ",Customer.ReceiverPaymentTime " +
                ",Customer.SupplierPaymentTime " +
                ",Customer.ReceiverMaxPaymentTimeLimit " +
                ",Customer.ReceiverMaxTradeCredit " +
                ",Customer.ReceiverDefaultTradeLevel " +
                ",Customer.SupplierDeliveryTime " +
                ",Customer.SupplierFullBlockade " +
                ",Customer.SupplierBuyPriceOnInvoice " +
                ",Customer.SupplierBuyValueOnInvoice " +
                ",Customer.SupplierComputeVatInAnyVatRate " +
                ",Customer.MoverIdJD " +
                ",Customer.AcceptanceProposalDescJD " +
                ",Customer.ProposalDescJD " +
                ",Customer.ProposalStatusJD " +
                ",Customer.RefereeSurnameJD " +
                ",CustomerShopJD.ShopId " +
                ",Customer.Shop" +
                ",Customer.Creation" +
                ",Customer.LastUpdate" +
                ",Customer.Supplier" +
                ",Customer.IsRetailCustomer" +
                ",Customer.Customer" +
                ",Customer.Producer" +
                ",Customer.IsActive as IsActive" +
                ",Customer.Name as Name" +
                ",Customer.ShortName as ShortName" +
                ",Customer.ExternalId as ExternalId" +
                ", Customer.Town as Town" +
                ",Customer.PostalCode as PostalCode" +
                ",Customer.Street as Street" +
                ",Customer.House as House" +
                ",Customer.ProdArtCount" +
                ",Customer.Code" +
                ",Customer.Shop" +
                //Bank data
                ",  Customer.BankName as BankName" +
                ",Customer.BankAccount as BankAccount" +
                //nip
                ",Customer.Nip as Nip" +
                //phone
                ",Customer.Phone" +
                //email
                ",Customer.Email as Email" +
                ",Customer.Rebate as Rebate" +
                ",Customer.LoyaltyPoints as LoyaltyPoints" +
                ",Customer.BirthDate as BirthDate" +
                ",Customer.Desc1 as Desc1" +
                ",Customer.CustomerId as CustomerId" +
                ",CustomerCard.IsActive  as CardIsActive" +
                ",CustomerCard.CustomerCardId" +
                ",CustomerCard.CardCode" +
                //data wydania i waznosc
                ",  CustomerCard.ValidFrom as ValidFrom" +
                ",CustomerCard.ValidUntil as ValidUntil" +
                ", CustomerCard.IsSuspended as IsSuspended" +
                //rabat
                ",  DiscountLevel.LevelNumber as LevelNumber" +
                ", DiscountLevel.DiscountRate as DiscountRate" +
                //wartosc kategorii klienta
                ",CustomerCategoryValues.categoryValueId" +
                //id kategorii
                ", CustomerCategoryValue.CategoryId as CategoryId" +
                " FROM Customer " +
                "left join (SELECT * from CustomerCard WHERE isActive = 1) CustomerCard on Customer.CustomerId = CustomerCard.CustomerId" +
                " left join DiscountLevel on Customer.LevelNumber = DiscountLevel.LevelNumber" +
                " Left join CustomerCategoryValues on Customer.CustomerId=CustomerCategoryValues.CustomerId" +
                " Left join CustomerCategoryValue on CustomerCategoryValues.CategoryValueId=CustomerCategoryValue.CategoryValueId" +
                " LEFT JOIN ( SELECT * FROM CustomerShopJD WHERE IsActive=1)" +
                " CustomerShopJD ON Customer.CustomerId=CustomerShopJD.CustomerId ";
    }

    /**
     * The single placeholder is bound by readById to the customer id.
     */
    private static String selectByIdSql() {
        return baseSelect() + " where  Customer.CustomerId=?";
    }

    /**
     * The single placeholder is bound by readByExternalId at position 1 to the external id string.
     */
    private static String selectByExternalIdSql() {
        return baseSelect() + " where  Customer.ExternalId=?";
    }

    /**
     * Lists 44 columns: parameters 1 to 42 from buildCustomerParams in the same order, then
     * Creation and LastUpdate. The VALUES list is left open, so insertCustomerWithDatesSql must
     * append the two date values and the closing parenthesis before the statement can run.
     */
    private static String insertCustomerSql() {
        return "INSERT INTO" +
                " Customer(IsActive" +
                ",Name" +
                ",Town" +
                ",PostalCode" +
                ",Street" +
                ",House" +
                //bank data
                ",BankName" +
                ",BankAccount" +
                //nip
                ",Nip" +
                //phone
                ",Phone" +
                //email
                ",Email" +
                ",LevelNumber" +
                ",Customer" +
                ",Producer" +
                ",Supplier" +
                ",IsRetailCustomer" +
                ",ShortName" +
                ",Code" +
                ",Shop " +
                "   ,Desc1, LoyaltyPoints, Rebate, BirthDate" +
                ",ReceiverRebate,SupplierRebate,ReceiverPaymentFormId,SupplierPaymentFormId,ReceiverPaymentTime,SupplierPaymentTime,ReceiverMaxPaymentTimeLimit" +
                ",ReceiverMaxTradeCredit,ReceiverDefaultTradeLevel,SupplierDeliveryTime,SupplierFullBlockade,SupplierBuyPriceOnInvoice" +
                ",SupplierBuyValueOnInvoice,SupplierComputeVatInAnyVatRate,MoverIdJD ,AcceptanceProposalDescJD ,ProposalDescJD ,ProposalStatusJD ,RefereeSurnameJD" +
                ",Creation" +
                ",LastUpdate" +
                ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
    }


    /**
     * Fills Creation and LastUpdate with the server's getdate() instead of bound values, so both
     * take the database clock at insert time and need no parameters.
     */
    private static String insertCustomerWithDatesSql() {
        return insertCustomerSql() + ",getdate()" +
                ",getdate()" +
                ")";
    }

    /**
     * Removes every category value of one customer. write runs this before reinserting the current
     * list, so the stored set is replaced rather than merged.
     */
    private static String deleteCategoryValuesSql() {
        return "DELETE " +
                "FROM " +
                "CustomerCategoryValues " +
                "WHERE CustomerId= ?";
    }

    /**
     * Position 1 is CategoryValueId and position 2 is CustomerId, the order in which write binds
     * them.
     */
    private static String insertCategoryValueSql() {
        return "INSERT INTO  CustomerCategoryValues( CategoryValueId,CustomerId)" +
                " VALUES(?,?)";
    }

    /**
     * The SET list carries the same 42 fields in the same order as insertCustomerSql, so the list
     * from buildCustomerParams fits both statements unchanged. It has no WHERE clause and is only
     * run after updateCustomerWithDateSql completes it.
     */
    private static String updateCustomerSql() {
        return "UPDATE " +
                "Customer " +
                "SET " +
                "IsActive=?" +
                ",Name=?" +
                ",Town=?" +
                ",PostalCode=?" +
                ",Street=?" +
                ",House=?" +
                ",BankName=?" +
                ",BankAccount=?" +
                ",Nip=?" +
                ",Phone=?" +
                ",Email=?" +
                ", LevelNumber=?" +
                ",Customer=?" +
                ",Producer=?" +
                ",Supplier=?" +
                ",IsRetailCustomer=?" +
                ",ShortName=?" +
                ",Code=?" +
                ",Shop=?" +
                ",Desc1=?" +
                ", LoyaltyPoints=?" +
                ", Rebate=?" +
                ", BirthDate=? " +
                ",ReceiverRebate=?" +
                ",SupplierRebate=?" +
                ",ReceiverPaymentFormId=?" +
                ",SupplierPaymentFormId=?" +
                ",ReceiverPaymentTime=?" +
                ",SupplierPaymentTime=?" +
                ",ReceiverMaxPaymentTimeLimit=?" +
                ",ReceiverMaxTradeCredit=?" +
                ",ReceiverDefaultTradeLevel=?" +
                ",SupplierDeliveryTime=?" +
                ",SupplierFullBlockade=?" +
                ",SupplierBuyPriceOnInvoice=?" +
                ",SupplierBuyValueOnInvoice=?" +
                ",SupplierComputeVatInAnyVatRate=?" +
                ",MoverIdJD=?" +
                ",AcceptanceProposalDescJD=?" +
                ",ProposalDescJD=?" +
                ",ProposalStatusJD=?" +
                ",RefereeSurnameJD=?"
                ;
    }



    /**
     * LastUpdate takes getdate() without a placeholder, so the WHERE placeholder becomes position
     * 43, which write binds to CustomerId after the 42 built parameters. Creation is left
     * untouched on update.
     */
    private static String updateCustomerWithDateSql() {
        return updateCustomerSql() +
                " ,LastUpdate=getdate()" +
                " WHERE CustomerId=?";
    }

    /**
     * Selects a constant, so only whether a row exists matters. write uses it to choose between an
     * insert with an explicit id and an update, for a card that carries a CustomerCardId.
     */
    private static String checkCustomerCardExistsSql() {
        return "Select 1 from CustomerCard WHERE CustomerCardId=?";
    }

    /**
     * Reads one customer by primary key through the joined select, binding the id with idParams
     * and mapping the row with a CustomerRowMapper built on the same converter. closeConnection is
     * passed to queryOne and also honoured in the finally block, so with true the connection is
     * closed whether the query returns or throws. write calls this with false and closes the
     * connection afterwards itself.
     */
    public static DataMap readById(
            DbValue customerId,
            DbConnection connection,
            boolean closeConnection,
            ParamConverter paramConverter) throws DataAccessException {
        try {
            ArrayList params = PositionalParams.idParams(customerId, paramConverter);
            CustomerRowMapper resultHandler = new CustomerRowMapper(paramConverter);
            return PositionalParams.queryOne(connection, selectByIdSql(), params, resultHandler, "blad CustomerReadById", closeConnection);
        }
        finally {
            if (closeConnection != false)
                connection.close();
        }
    }

    /**
     * Finds a customer by ExternalId. Unlike readById it takes no closeConnection flag and always
     * passes false, so the caller must close the connection.
     */
    public static DataMap readByExternalId(
            String externalId,
            DbConnection connection,
            ParamConverter paramConverter) throws DataAccessException{
        ArrayList params = new ArrayList();
        params.add(PositionalParams.param(1,externalId));
        CustomerRowMapper resultHandler = new CustomerRowMapper(paramConverter);
        return PositionalParams.queryOne(connection, selectByExternalIdSql(), params, resultHandler, "blad CustomerReadById", false);
    }

    /**
     * Builds parameters 1 to 6 in the column order of insertCustomerCardSql and the SET order of
     * updateCustomerCardSql: IsActive, CardCode, ValidFrom, ValidUntil, CustomerId and
     * IsSuspended. CustomerId comes from the owning customer map, not from the card. Callers that
     * target one specific card append position 7 themselves.
     */
    private static ArrayList buildCustomerCardParams(
            DataMap card,
            DataMap customer,
            ParamConverter paramConverter
    ) throws ParseException2 {
        ArrayList params = new ArrayList();
        try {
            // IsActive is always 1, so every card that write inserts or updates ends up active.
            // The ValidUntil value at position 4 is read from the card's Date key. Both dates fall
            // back to new Date(), the current time, when their key is missing.
            params.add(PositionalParams.param(1, 1));
            // number
            params.add(PositionalParams.param(2, card.getString("CardCode")));
            //data wydania
            if (card.has("ValidFrom"))
                params.add(PositionalParams.param(3, card.getDate("ValidFrom")));
            else
                params.add(PositionalParams.param(3, new Date()));
            //wazna do
            if (card.has("Date"))
                params.add(PositionalParams.param(4, card.getDate("Date")));
            else
                params.add(PositionalParams.param(4, new Date()));
            //id klienta
            params.add(PositionalParams.param(5, paramConverter.toDbValue(customer.getId("CustomerId"))));
            // Lock true gives IsSuspended 1; anything else gives 0.
            params.add(PositionalParams.param(6, card.getBoolean("Lock")?1:0));
            return params;
        }
        catch (ParseException2 pe) {
            // Rethrown unchanged; write wraps it in a DataAccessException.
            throw pe;
        }
    }

    /**
     * Saves a customer and its related data, then returns the customer as read back from the
     * database. A null CustomerId means insert and a set one means update, but either runs only in
     * NORMAL mode; the later steps for shop link, products, cards and categories run in every
     * mode. With transactional true, all statements share one transaction that is committed at the
     * end or rolled back on failure. Every failure reaches the caller as ShopWriteException.
     */
    public static DataMap write(
            DataMap customer,
            DbConnection connection,
            String lastIdQuery,
            WriteMode mode,
            boolean withCardKey,
            boolean closeConnection,
            ParamConverter paramConverter,
            boolean transactional)
            throws ShopWriteException{
        try {
            //rozpoczynanie transakcji
            if(transactional )
                beginTransaction(connection);
            ArrayList params = new ArrayList();
            String sql;
            try {
                DbValue customerId = customer.getId("CustomerId");
                if(customerId.isNull()) {

                    // newId stays -1 unless the NORMAL insert runs. In any other mode that -1 is
                    // still converted and merged as CustomerId below.
                    int newId=-1;
                    //procedura zapisu jezeli CustomerId jest puste => dodawanie nowej pozycji
                    //budujemy parametry
                    params = buildCustomerParams(customer, paramConverter);

                    if (mode == WriteMode.NORMAL) {
                        sql = insertCustomerWithDatesSql();

                        // execute runs the insert and returns the id reported by lastIdQuery,
                        // which becomes the customer's CustomerId.
                        newId=PositionalParams.execute(connection, sql, params, lastIdQuery, false);
                    }
                    // The new id is merged into the map, so every later step, including the
                    // external id, shop link, products, cards, categories and the final readById,
                    // addresses the row just inserted.
                    DbRowTemplate builder = new DbRowTemplate();
                    builder.put("CustomerId",paramConverter.toId(newId));
                    customer = TagBuilder.merge(customer, builder);
                    // The insert's column list has no ExternalId, so the map's CustomerExtId is
                    // written here by a separate UPDATE.
                    addExternalId(customer,connection,false);
                } else if (mode == WriteMode.NORMAL) {


                    //procedura zapisu jezeli CustomerId jest ustawione => aktualizacja rekordu
                    //budujemy parametry
                    params = buildCustomerParams(customer, paramConverter);
                    //parametr id kontrahenta do dodania
                    params.add(PositionalParams.param(43, paramConverter.toDbValue(customer.getId("CustomerId"))));
                    //przypisujemy zapytanie
                    sql = updateCustomerWithDateSql();
                    // The 43rd parameter added above binds the WHERE CustomerId of
                    // updateCustomerWithDateSql. When the id is set and the mode is not NORMAL,
                    // this whole branch is skipped and the Customer row keeps its stored values.
                    PositionalParams.execute(connection,sql, params,
                            "", false);
                    // On update the external id is also rewritten from the map's CustomerExtId.
                    addExternalId(customer,connection,false);
                }
                // The shop link changes only when ShopIdJD is present. A present ShopIdJD holding
                // a null id still deactivates every existing link, which leaves the customer with
                // no active shop.
                if(customer.has("ShopIdJD")) {
                    updateShopLink(customer.getId("CustomerId"), customer.getId("ShopIdJD"), connection, paramConverter,false);
                }
                // The diff needs the previous state, so producer links are synced only when both
                // the new and the old list are given. One list alone is ignored.
                if(customer.has("Products") && customer.has("OldProducts")) {
                    DataList products = customer.getList("Products");
                    DataList oldProducts = customer.getList("OldProducts");
                    syncProducts(customer.getId("CustomerId"),products,oldProducts,connection,false, paramConverter);
                }
                // Supplier products follow the same two-list rule, but use link and unlink calls
                // instead of a producer column.
                if(customer.has("SupplierProducts") && customer.has("OldSupplierProducts")) {
                    DataList products = customer.getList("SupplierProducts");
                    DataList oldProducts = customer.getList("OldSupplierProducts");
                    syncSupplierProducts(customer.getId("CustomerId"),products,oldProducts,connection,false, paramConverter);
                }
                //dodawanie i uaktualnienie kart
                if(customer.has("Cards")) {
                    ArrayList customerCardParams = new ArrayList();
                    DataList cards = customer.getList("Cards");
                    // Cards are handled one at a time in list order. A duplicate code on any card
                    // aborts write, and cards already written earlier in the loop are undone only
                    // when transactional is true.
                    for( int i = 0; i < cards.size(); i++ ) {
                        DataMap customerCard = (DataMap) cards.get(i);

                        // The check runs before either insert or update and uses the customer's
                        // CustomerId, which on the insert path is already the new id.
                        if ( isCardCodeDuplicate(connection, customerCard, customer, paramConverter)) {
                            throw new DataAccessException("Nie można zapisać kontrahenta bo karta o kodzie: " + customerCard.getString("CardCode") + " nie jest unikalna");
                        }

                        // A card with a non-null CustomerCardId keeps that id: the existing row is
                        // updated, or a missing row is inserted with that explicit id.
                        if(customerCard.has("CustomerCardId") && !customerCard.getId("CustomerCardId").isNull())
                        {
                            // cardExists becomes 1 only when queryOne returns normally. Any
                            // DataAccessException from the check, not only a missing row, is read
                            // as absent and leads to the insert.
                            int cardExists=0;
                            try {
                                // brak karty w bazie zglaszany jest wyjatkiem
                                PositionalParams.queryOne(connection, checkCustomerCardExistsSql(),
                                        PositionalParams.idParams(customerCard.getId("CustomerCardId"), paramConverter),
                                        PositionalParams.existsHandler(),"", false);
                                cardExists=1;
                            }
                            catch(DataAccessException e)
                            {
                                cardExists=0;
                            }
                            try {



                                customerCardParams = buildCustomerCardParams(customerCard, customer, paramConverter);
                                // Position 7 holds CustomerCardId. It is the seventh column of
                                // insertCustomerCardWithIdSql and the WHERE placeholder of
                                // updateCustomerCardSql, so one parameter list serves both
                                // statements.
                                customerCardParams.add(PositionalParams.param(7, paramConverter.toDbValue(customerCard.getId("CustomerCardId"))));
                                String sqlInsertUpdate = "";
                                // With withCardKey the batch first enables IDENTITY_INSERT on
                                // customerCard, so that the explicit CustomerCardId in the insert
                                // is accepted by SQL Server. It is prefixed for the update branch
                                // as well.
                                if(withCardKey==true)
                                {sqlInsertUpdate+=" SET IDENTITY_INSERT customerCard ON; ";
                                }


                                if(cardExists==0){
                                    sqlInsertUpdate +=insertCustomerCardWithIdSql();
                                }
                                else {
                                    sqlInsertUpdate+=updateCustomerCardSql();
                                }

                                PositionalParams.execute(connection,sqlInsertUpdate, customerCardParams, "", false);

                            } catch (ParseException2 pe) {
                                throw new DataAccessException("Błąd w funkcji CustomerWrite", pe);
                            }
                        }
                        else
                        {
                            try {
                                // Cards without an id are inserted with six parameters and the
                                // database assigns the key. The id that execute returns is not
                                // stored in the map, so only the final readById exposes it.
                                customerCardParams = buildCustomerCardParams(customerCard, customer, paramConverter);
                                PositionalParams.execute(connection, insertCustomerCardSql(), customerCardParams, lastIdQuery, false);
                            } catch (ParseException2 pe) {
                                throw new DataAccessException("Błąd w funkcji CustomerWrite", pe);
                            }
                        }
                    }
                }
                //dodawanie categorii
                if(customer.has("Categories")) {
                    // Because the delete comes first, an empty Categories list clears all stored
                    // category values of the customer.
                    try{
                        ArrayList categoryParams = new ArrayList();



                        categoryParams.add(PositionalParams.param(1, paramConverter.toDbValue((customer.getId("CustomerId")))));
                        PositionalParams.execute(connection,deleteCategoryValuesSql(),categoryParams, "", false);


                    }catch (ParseException2 pe) {
                        throw new DataAccessException("Błąd w funkcji TDbLibProduct.ProductWrite "+pe.getMessage(), pe);
                    }
                }

                // Reinserts one CustomerCategoryValues row per entry, after the delete above; without
                // a Categories key the stored values stay. A repeated CatVal produces repeated rows.
                if(customer.has("Categories")) {



                    try {
                        ArrayList categoryParams = new ArrayList();
                        DataList categories = customer.getList("Categories");
                        for (int i = 0; i < categories.size(); i++) {
                            // Each entry gets a fresh list, since every execute binds exactly
                            // positions 1 and 2.
                            categoryParams = new ArrayList();
                            DataMap cat = (DataMap) categories.get(i);
                            // toDbValues returns an array, and only its first element is bound as
                            // CategoryValueId.
                            categoryParams.add(PositionalParams.param(1, paramConverter.toDbValues((cat.getId("CatVal")))[0]));
                            categoryParams.add(PositionalParams.param(2, paramConverter.toDbValue(customer.getId("CustomerId"))));

                            PositionalParams.execute(connection, insertCategoryValueSql(), categoryParams, "", false);

                        }
                    } catch (ParseException2 pe) {
                        pe.printStackTrace();
                        throw new DataAccessException("Błąd w funkcji TDbLibCustomer.CustomerWrite Categories "+pe.getMessage(), pe);
                    }
                }
            }catch(ParseException2 e){
                // ParseException2 from parameter building anywhere in the block, and
                // ExternalIdException from addExternalId, are both rewrapped as
                // DataAccessException so that the single handler below performs the rollback.
                throw new DataAccessException("Błąd w funkcji categoryWrite",e);
            }
            catch (ExternalIdException eid){
                throw new DataAccessException("Błąd w funkcji customer external id write",eid);
            }
            // Reached only when every step above succeeded; after it, only the read-back in
            // finally runs.
            if(transactional)
                commitTransaction(connection);

        }
        catch (TransactionOpenException te) {
            // With transactional false nothing is rolled back, so statements already executed stay
            // in place before the wrapped exception is thrown.
            if(transactional)
                rollbackTransaction(connection);
            throw new ShopWriteException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite",te);
        }
        catch (DataAccessException de) {
            // rollbackTransaction swallows its own failures, so a failing rollback does not
            // replace the original cause carried by the ShopWriteException built here.
            de.printStackTrace();
            if(transactional)
                rollbackTransaction(connection);
            throw new ShopWriteException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + de.getMessage(), de);
        }

        finally {
            //odczytanie i zwrocenie obiektu klienta
            try {
                // Runs in finally, so the customer is re-read after success and after a rollback
                // alike. A failure here is printed and swallowed, and the map keeps its previous
                // content; on failure paths the ShopWriteException still propagates after this
                // block.
                customer = readById(customer.getId("CustomerId"),connection,false, paramConverter);
            }
            catch (Exception e)
            {

                e.printStackTrace();
            }
            // Closed only after the read-back, because readById is given false and needs the
            // connection still open.
            if (closeConnection != false)
                connection.close();
        }

        // On success this is the freshly read DataMap, or the merged input map if the re-read
        // failed.
        return customer;


    }


    /**
     * Sets which products name this customer as producer, by comparing the product list before
     * editing with the list after. Both id lists are sorted with the same EntityIdComparator
     * because binarySearch needs sorted input. A new id found in the old list is removed from it
     * and needs no write. A new id not found gets this customer as producer. Ids left in the old
     * list get a null producer. Example: new 3 and 5, old 5 and 7: product 3 is set, 5 untouched,
     * 7 cleared.
     */
    public static void syncProducts(
            DbValue customerId,
            DataList products,
            DataList oldProducts,
            DbConnection connection,
            boolean closeConnection,
            ParamConverter paramConverter
    )
            throws DataAccessException, ParseException2 {
        try {
            ArrayList pIds = new ArrayList();
            ArrayList oldPIds = new ArrayList();
            for (int i = 0; i < products.size(); ++i)
            {
                pIds.add(((DataMap) products.get(i)).getId("ProductId"));
            }
            for (int i = 0; i < oldProducts.size(); ++i)
            {
                oldPIds.add(((DataMap) oldProducts.get(i)).getId("ProductId"));
            }

            EntityIdComparator comparator = new EntityIdComparator();

            Collections.sort(pIds, comparator);
            Collections.sort(oldPIds, comparator);
            // Removing a matched id keeps oldPIds sorted, so later binary searches stay valid. If
            // a new id is listed twice and appears once in the old list, the first pass matches
            // and removes it, and the second pass links it.
            for (int i = 0; i < pIds.size(); ++i)
            {
                DbValue pId = (DbValue) pIds.get(i);
                int index = Collections.binarySearch(oldPIds, pId, comparator);
                if (index >= 0)
                {
                    oldPIds.remove(index);
                }
                else
                {
                    ProductProducerUpdater.updateProductProducer(customerId, pId, paramConverter, connection, false);
                }
            }
            for (int i = 0; i < oldPIds.size(); ++i)
            {
                // Whatever remains appeared only in the old list; passing null as the customer id
                // clears its producer.
                ProductProducerUpdater.updateProductProducer(null, (DbValue) oldPIds.get(i), paramConverter, connection, false);
            }
        }
        finally {
            if (closeConnection)
                connection.close();
        }
    }



    /**
     * Uses the same sort-and-diff as syncProducts. New ids missing from the old list are linked,
     * and leftover old ids are unlinked using this customer's id rather than null. Example: new 2,
     * old 2 and 9: only product 9 is unlinked, and nothing is linked.
     */
    public static void syncSupplierProducts(
            DbValue customerId,
            DataList products,
            DataList oldProducts,
            DbConnection connection,
            boolean closeConnection,
            ParamConverter paramConverter
    )
            throws DataAccessException, ParseException2 {
        try {
            ArrayList pIds = new ArrayList();
            ArrayList oldPIds = new ArrayList();
            for (int i = 0; i < products.size(); ++i)
            {
                pIds.add(((DataMap) products.get(i)).getId("ProductId"));
            }
            for (int i = 0; i < oldProducts.size(); ++i)
            {
                oldPIds.add(((DataMap) oldProducts.get(i)).getId("ProductId"));
            }

            EntityIdComparator comparator = new EntityIdComparator();

            Collections.sort(pIds, comparator);
            Collections.sort(oldPIds, comparator);
            for (int i = 0; i < pIds.size(); ++i)
            {
                DbValue pId = (DbValue) pIds.get(i);
                int index = Collections.binarySearch(oldPIds, pId, comparator);
                if (index >= 0)
                {
                    oldPIds.remove(index);
                }
                else
                {
                    SupplierProductUpdater.linkProduct(customerId, pId, paramConverter, connection, false);
                }
            }
            for (int i = 0; i < oldPIds.size(); ++i)
            {
                SupplierProductUpdater.unlinkProduct(customerId, (DbValue) oldPIds.get(i), paramConverter, connection, false);
            }
        }
        finally {
            if (closeConnection)
                connection.close();
        }
    }

    /**
     * Returns true when the card's code clashes. It first checks for any card of another customer
     * with the same CardCode; then, for a card that has an id, another card of the same customer
     * with that code. A card without an id is not compared with the customer's own cards. Example:
     * customer 2 holds card 11 with code A. Saving card 11 with code A gives false, and card 12
     * with code A gives true.
     */
    private static boolean isCardCodeDuplicate(
            DbConnection connection,
            DataMap customerCard,
            DataMap customer,
            ParamConverter paramConverter
    ) throws ParseException2 {
        String sql = "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId<>?";
        ArrayList params = new ArrayList();
        params.add(PositionalParams.param(1, customerCard.getString("CardCode")));
        params.add(PositionalParams.param(2, paramConverter.toDbValue(customer.getId("CustomerId"))));
        Result result = PositionalParams.query(connection, sql, params, null, false);

        // The finally closes this first result on every exit, including the early true return.
        try {
            if (result.hasNext())
            {
                return true;
            }
            result.close();
        }
        finally {
            result.close();
        }

        try {
            // No id means the card is new, so only the cross-customer clash applies.
            if (!customerCard.has("CustomerCardId") || customerCard.getId("CustomerCardId").isNull())
            {
                return false;
            }

            // Excluding the card's own id lets a card be saved again with its unchanged code.
            sql = "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId=? AND CustomerCardId<>?";
            params = new ArrayList();
            params.add(PositionalParams.param(1, customerCard.getString("CardCode")));
            params.add(PositionalParams.param(2, paramConverter.toDbValue(customer.getId("CustomerId"))));
            params.add(PositionalParams.param(3, paramConverter.toDbValue(customerCard.getId("CustomerCardId"))));
            result = PositionalParams.query(connection, sql, params, null, false);
            if (result.hasNext())
            {
                return true;
            }
            result.close();
            return false;
        }
        finally {
            result.close();
        }
    }

    /**
     * Builds parameters 1 to 42 in the column order of insertCustomerSql and the SET order of
     * updateCustomerSql; any change of position must be mirrored in both statements and in the 43
     * used by write. Several input keys differ from their columns: City feeds Town, ZIPCode
     * PostalCode, NIP Nip, PhoneNumber Phone and DiscountLevel LevelNumber. Because the update
     * sets all 42 columns, a key missing from the map overwrites the stored column with its
     * default.
     */
    private static ArrayList buildCustomerParams(
            DataMap customer,
            ParamConverter paramConverter
    ) throws ParseException2 {
        ArrayList params = new ArrayList();
        try {
            //1 aktywany

            int active = 1;
            // IsDeleted true stores IsActive 0; a false or absent IsDeleted stores 1.
            if (customer.has("IsDeleted"))
                active = customer.getBoolean("IsDeleted") ? 0 : 1;
            // Missing text, number and date fields in positions 2 to 23 are bound from an SqlType
            // alone instead of a map value. House at position 6 is always the empty string.
            params.add(PositionalParams.param(1, active));
            //2 nazwa
            if (customer.has("Name"))
                params.add(PositionalParams.param(2, customer.getString("Name")));
            else
                params.add(PositionalParams.param(2, SqlType.STRING));

            //3 miasto
            if (customer.has("City"))
                params.add(PositionalParams.param(3, customer.getString("City")));
            else
                params.add(PositionalParams.param(3, SqlType.STRING));
            //4 kod zip
            if (customer.has("ZIPCode"))
                params.add(PositionalParams.param(4, customer.getString("ZIPCode")));
            else
                params.add(PositionalParams.param(4, SqlType.STRING));
            //5 ulica
            if (customer.has("Street"))
                params.add(PositionalParams.param(5, customer.getString("Street")));
            else
                params.add(PositionalParams.param(5, SqlType.STRING));
            //6 nr domu (nie wysylane)
            params.add(PositionalParams.param(6, ""));
            //bank data
            //7 nazwa banku
            if (customer.has("BankName"))
                params.add(PositionalParams.param(7, customer.getString("BankName")));
            else
                params.add(PositionalParams.param(7, SqlType.STRING));
            //8 nr konta
            if (customer.has("BankAccount"))
                params.add(PositionalParams.param(8, customer.getString("BankAccount")));
            else
                params.add(PositionalParams.param(8, SqlType.STRING));

            //9 nip
            if (customer.has("NIP"))
                params.add(PositionalParams.param(9, customer.getString("NIP")));
            else
                params.add(PositionalParams.param(9, SqlType.STRING));
            //10 telefon
            if (customer.has("PhoneNumber"))
                params.add(PositionalParams.param(10, customer.getString("PhoneNumber")));
            else
                params.add(PositionalParams.param(10, SqlType.STRING));
            //11 email
            if (customer.has("Email"))
                params.add(PositionalParams.param(11, customer.getString("Email")));
            else
                params.add(PositionalParams.param(11, SqlType.STRING));
            //12 grupa cenowa
            if (customer.has("DiscountLevel") && customer.getInteger("DiscountLevel") != null)
                params.add(PositionalParams.param(12, customer.getInteger("DiscountLevel")));
            else
                params.add(PositionalParams.param(12, SqlType.INTEGER));
            //13 customer
            if (customer.has("Customer") && customer.getBoolean("Customer"))
                params.add(PositionalParams.param(13, Integer.valueOf(1)));
            else
                params.add(PositionalParams.param(13, Integer.valueOf(0)));
            //14 haczyk producent
            if (customer.has("Producer") && customer.getBoolean("Producer"))
                params.add(PositionalParams.param(14, Integer.valueOf(1)));
            else
                params.add(PositionalParams.param(14, Integer.valueOf(0)));
            //15 haczyk dostawca
            if (customer.has("Supplier") && customer.getBoolean("Supplier"))
                params.add(PositionalParams.param(15, Integer.valueOf(1)));
            else
                params.add(PositionalParams.param(15,Integer.valueOf(0)));
            //16 haczyk klient detaliczny
            if (customer.has("IsRetailCustomer") && customer.getBoolean("IsRetailCustomer"))
                params.add(PositionalParams.param(16, Integer.valueOf(1)));
            else
                params.add(PositionalParams.param(16, Integer.valueOf(0)));
            //17 nazwa skrocona
            if (customer.has("ShortName") )
                params.add(PositionalParams.param(17, customer.getString("ShortName")));
            else
                params.add(PositionalParams.param(17, SqlType.STRING));

            //18 Code
            if (customer.has("Code") )
                params.add(PositionalParams.param(18, customer.getString("Code")));
            else
                params.add(PositionalParams.param(18,SqlType.STRING));

            //19 haczyk sklep
            if (customer.getBoolean("Shop"))
                params.add(PositionalParams.param(19, 1));
            else
                params.add(PositionalParams.param(19, 0));

            //20 description
            if (customer.has("Desc1") )
                params.add(PositionalParams.param(20, customer.getString("Desc1")));
            else
                params.add(PositionalParams.param(20, SqlType.STRING));

            //21 loyalty points
            if (customer.has("LoyaltyPoints") )
                params.add(PositionalParams.param(21, customer.getInteger("LoyaltyPoints")));
            else
                params.add(PositionalParams.param(21, SqlType.INTEGER));
            //22 rebate
            if (customer.has("Rebate") )
                params.add(PositionalParams.param(22,customer.getBigDecimal("Rebate")));
            else
                params.add(PositionalParams.param(22, SqlType.NUMBER));
            //birth date
            if (customer.has("BirthDate"))
                params.add(PositionalParams.param(23, customer.getDate("BirthDate")));
            else
                params.add(PositionalParams.param(23, SqlType.TIMESTAMP));

            // From here most receiver and supplier settings default to zero rather than an SqlType
            // parameter, so an absent key writes 0 on both insert and update.
            if (customer.has("ReceiverRebate"))
                params.add(PositionalParams.param(24, customer.getBigDecimal("ReceiverRebate")));
            else
                params.add(PositionalParams.param(24, BigDecimal.ZERO));

            if (customer.has("SupplierRebate"))
                params.add(PositionalParams.param(25, customer.getBigDecimal("SupplierRebate")));
            else
                params.add(PositionalParams.param(25, BigDecimal.ZERO));

            //26 ReceiverPaymentFormId
            if(customer.has("ReceiverPaymentFormId") && customer.get("ReceiverPaymentFormId")!=null && !customer.getId("ReceiverPaymentFormId").isNull()){
                // Position 26 takes a payment form id only when the key is present, non-null and
                // not a null DbValue; otherwise it gets an INTEGER-typed parameter. Position 27
                // follows the same rule.
                params.add(PositionalParams.param(26, paramConverter.toDbValue(customer.getId("ReceiverPaymentFormId"))));
            }
            else
                params.add(PositionalParams.param(26,SqlType.INTEGER));

            //SupplierPaymentFormId
            if(customer.has("SupplierPaymentFormId") && customer.get("SupplierPaymentFormId")!=null && !customer.getId("SupplierPaymentFormId").isNull()){
                params.add(PositionalParams.param(27, paramConverter.toDbValue(customer.getId("SupplierPaymentFormId"))));
            }
            else
                params.add(PositionalParams.param(27,SqlType.INTEGER));

            // For positions 28 to 31 and 33, a present key is bound as read with no null check;
            // only a missing key gives 0.
            if(customer.has("ReceiverPaymentTime")){
                params.add(PositionalParams.param(28,customer.getInteger("ReceiverPaymentTime")));
            }
            else
                params.add(PositionalParams.param(28,0));

            if(customer.has("SupplierPaymentTime")){
                params.add(PositionalParams.param(29,customer.getInteger("SupplierPaymentTime")));
            }
            else
                params.add(PositionalParams.param(29,0));

            if(customer.has("ReceiverMaxPaymentTimeLimit")){
                params.add(PositionalParams.param(30,customer.getInteger("ReceiverMaxPaymentTimeLimit")));
            }
            else
                params.add(PositionalParams.param(30,0));

            if(customer.has("ReceiverMaxTradeCredit")){
                params.add(PositionalParams.param(31, customer.getBigDecimal("ReceiverMaxTradeCredit")));
            }
            else
                params.add(PositionalParams.param(31, BigDecimal.ZERO));

            // For positions 32 and 35 to 37, a null value and a missing key both become 0.
            if(customer.has("ReceiverDefaultTradeLevel")){
                Integer level=customer.getInteger("ReceiverDefaultTradeLevel");
                if(level!=null) {
                    params.add(PositionalParams.param(32, level));
                }
                else
                    params.add(PositionalParams.param(32, 0 ));
            }
            else
                params.add(PositionalParams.param(32, 0));

            if(customer.has("SupplierDeliveryTime")){
                params.add(PositionalParams.param(33,customer.getInteger("SupplierDeliveryTime")));
            }
            else
                params.add(PositionalParams.param(33, 0));

            // SupplierFullBlockade is stored as 1 or 0, and a missing key counts as 0.
            if(customer.has("SupplierFullBlockade")){
                if(customer.getBoolean("SupplierFullBlockade")){
                    params.add(PositionalParams.param(34,1));
                }
                else
                    params.add(PositionalParams.param(34,0));
            }
            else
                params.add(PositionalParams.param(34,0));

            if(customer.has("SupplierBuyPriceOnInvoice")){
                Integer level=customer.getInteger("SupplierBuyPriceOnInvoice");
                if(level!=null) {
                    params.add(PositionalParams.param(35, level));
                }
                else
                    params.add(PositionalParams.param(35, 0 ));
            }
            else
                params.add(PositionalParams.param(35, 0));

            if(customer.has("SupplierBuyValueOnInvoice")){
                Integer level=customer.getInteger("SupplierBuyValueOnInvoice");
                if(level!=null) {
                    params.add(PositionalParams.param(36, level));
                }
                else
                    params.add(PositionalParams.param(36, 0 ));
            }
            else
                params.add(PositionalParams.param(36, 0));


            if(customer.has("SupplierComputeVatInAnyVatRate")){
                Integer level=customer.getInteger("SupplierComputeVatInAnyVatRate");
                if(level!=null) {
                    params.add(PositionalParams.param(37, level));
                }
                else
                    params.add(PositionalParams.param(37, 0 ));
            }
            else
                params.add(PositionalParams.param(37, 0));

            // Positions 38 to 42 go through the helpers below. A missing or null value becomes an
            // INTEGER-typed id parameter, an empty string, or 0.
            addIdParam(customer,params,"MoverIdJD",38,paramConverter);
            addStringParam(customer,params,"AcceptanceProposalDescJD",39);
            addStringParam(customer,params,"ProposalDescJD",40);
            addIntParam(customer,params,"ProposalStatusJD",41);
            addStringParam(customer,params,"RefereeSurnameJD",42);
            //parametr 43 zarezerwowany dla customerId w warunku
            return params;
        }
        catch (ParseException2 pe) {
            // The exception is printed and then rethrown for write to wrap.
            System.out.println(pe);
            throw pe;
        }
    }

    /**
     * A missing key and a null value both bind the empty string, so this helper never binds a null
     * for these text columns.
     */
    private static void addStringParam(DataMap customer, ArrayList params, String fieldName, int fieldId){
        if(customer.has(fieldName) )
        {String value=customer.getString(fieldName);
            if(value!=null)
                params.add(PositionalParams.param(fieldId, customer.getString(fieldName)));
            else
                params.add(PositionalParams.param(fieldId, ""));}
        else
            params.add(PositionalParams.param(fieldId, ""));
    }

    /**
     * A missing key and a null value both bind 0.
     */
    private static void addIntParam(DataMap customer, ArrayList params, String fieldName, int fieldId){
        if(customer.has(fieldName) )
        {Integer value=customer.getInteger(fieldName);
            if(value!=null)
                params.add(PositionalParams.param(fieldId, customer.getInteger(fieldName)));
            else
                params.add(PositionalParams.param(fieldId, 0));}
        else
            params.add(PositionalParams.param(fieldId, 0));
    }

    /**
     * A missing key, a Java null or a null DbValue all bind SqlType.INTEGER; only a real id is
     * converted with the given converter.
     */
    private static void addIdParam(DataMap customer, ArrayList params, String fieldName, int fieldId, ParamConverter pc) throws ParseException2{
        if(customer.has(fieldName) )
        {DbValue value=customer.getId(fieldName);
            if(value!=null && !value.isNull())
                params.add(PositionalParams.param(fieldId, pc.toDbValue(customer.getId(fieldName))));
            else
                params.add(PositionalParams.param(fieldId, SqlType.INTEGER));}
        else
            params.add(PositionalParams.param(fieldId, SqlType.INTEGER));
    }

    /**
     * Position 1 is the new external id and position 2 the customer id; LastUpdate is set by the
     * server clock.
     */
    private static String updateExternalIdSql() {
        return "UPDATE " +
                "Customer" +
                " SET " +
                " Externalid=?" +
                " ,LastUpdate=Getdate()" +
                " WHERE CustomerId=?";
    }

    /**
     * Six placeholders match buildCustomerCardParams; CustomerCardId is absent, so the database
     * assigns it.
     */
    private static String insertCustomerCardSql() {
        return "INSERT INTO CustomerCard(IsActive,CardCode,ValidFrom,ValidUntil,CustomerId,IsSuspended) " +
                "VALUES(?,?,?,?,?,?)";
    }
    /**
     * CustomerCardId comes seventh, to take the parameter that write appends after
     * buildCustomerCardParams.
     */
    private static String insertCustomerCardWithIdSql() {
        return "INSERT INTO CustomerCard(IsActive,CardCode,ValidFrom,ValidUntil,CustomerId,IsSuspended,CustomerCardId) " +
                "VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * Rewrites all six card fields, CustomerId included, so saving a card with a given id under a
     * customer assigns that card to this customer. The WHERE clause takes position 7.
     */
    private static String updateCustomerCardSql() {
        return "UPDATE " +
                "CustomerCard " +
                "SET " +
                "IsActive=?" +
                ",CardCode=?" +
                ",ValidFrom=?" +
                ",ValidUntil=?" +
                ", CustomerId=?" +
                ",IsSuspended=? " +
                "where CustomerCardId=?";
    }

    /**
     * Copies the map's CustomerExtId into Customer.ExternalId for the map's CustomerId. The id is
     * converted with ParamConverterFactory.getInstance() rather than a caller-supplied converter.
     * Both failure types become ExternalIdException, which write turns into a DataAccessException.
     */
    public static void addExternalId(
            DataMap customer,
            DbConnection connection,
            boolean closeConnection
    )
            throws ExternalIdException {
        try {
            ArrayList params = new ArrayList();
            params.add(PositionalParams.param(1, customer.getString("CustomerExtId")));
            params.add(PositionalParams.param(2, ParamConverterFactory.getInstance().toDbValue(customer.getId("CustomerId"))));
            PositionalParams.execute(connection, updateExternalIdSql(), params, "", false);
        }
        catch (DataAccessException de) {
            throw new ExternalIdException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId   - dodanie klientowi zewnetrzego identyfikatora "  + de.getMessage(), de);
        }
        catch (ParseException2 pe) {
            throw new ExternalIdException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId  - dodanie klientowi zewnetrzego identyfikatora "  + pe.getMessage(), pe);
        }
        finally {
            if (closeConnection != false)
                connection.close();
        }
    }

    /**
     * Begin and end failures from begin() both become TransactionOpenException, so write handles
     * them in one branch.
     */
    private static void beginTransaction(DbConnection connection)
            throws TransactionOpenException{
        try {
            connection.begin();
        }
        catch (TransactionBeginException tbe) {
            throw new TransactionOpenException(tbe.getMessage(), tbe);
        }
        catch (TransactionEndException tee) {
            throw new TransactionOpenException(tee.getMessage(), tee);
        }
    }
    /**
     * A commit failure becomes a DataAccessException, which write answers with a rollback and a
     * ShopWriteException.
     */
    private static void commitTransaction(DbConnection connection) throws DataAccessException {
        try {
            connection.commit();
        }
        catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage(), sqle);
        }
        catch (TransactionEndException tee) {
            throw new DataAccessException(tee.getMessage(), tee);
        }
    }
    /**
     * Failures are printed and not rethrown, so a rollback error does not replace the exception
     * that triggered the rollback.
     */
    private static void rollbackTransaction(DbConnection connection) {
        try {
            connection.rollback();
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        catch (TransactionEndException tee) {
            tee.printStackTrace();
        }
    }
    /**
     * Deactivates all shop links of the customer, and stops there when shopId is null. Otherwise
     * it counts the rows for this customer and shop pair. With none, it inserts a new active row
     * through the first template from SqlTemplates.forTable; with one or more, it runs the fifth
     * template with CustomerId and ShopId. Parameters here are named, unlike the positional ones
     * used for the Customer statements.
     */
    public static void updateShopLink(
            DbValue customerId,
            DbValue shopId,
            DbConnection connection,
            ParamConverter paramConverter,
            boolean closeConnection
    )
            throws DataAccessException, ParseException2 {
        deactivateShops(customerId, connection, paramConverter);
        if (shopId == null || shopId.isNull())
        {
            return;
        }
        String sqlTemplate = "SELECT COUNT(*) AS Ilosc FROM CustomerShopJD WHERE CustomerId=:CustomerId AND ShopId=:ShopId";
        ArrayList params = DbQueryHelper.newParams();
        params.add(DbQueryHelper.param("CustomerId", paramConverter.toDbValue(customerId)));
        params.add(DbQueryHelper.param("ShopId", paramConverter.toDbValue(shopId)));
        // A null result is treated the same as a count of zero.
        DataMap dm = DbQueryHelper.queryOne(connection, sqlTemplate, params, null, false);

        String[] templates = SqlTemplates.forTable(DbSession.current(), "CustomerShopJD");
        String sql;
        // The count includes inactive rows, so a pair that was linked before goes to the fifth
        // template instead of getting a second row.
        if (dm == null || dm.getInteger("Ilosc").intValue() == 0)
        {
            sql = templates[0];
            params = DbQueryHelper.newParams();
            params.add(DbQueryHelper.param("CustomerId", paramConverter.toDbValue(customerId)));
            params.add(DbQueryHelper.param("ShopId", paramConverter.toDbValue(shopId)));
            params.add(DbQueryHelper.param("IsActive", 1));
            DbQueryHelper.execute(connection, sql, params, "", false);
            return;
        }
        sql = templates[4];
        params = DbQueryHelper.newParams();
        params.add(DbQueryHelper.param("CustomerId", paramConverter.toDbValue(customerId)));
        params.add(DbQueryHelper.param("ShopId", paramConverter.toDbValue(shopId)));
        DbQueryHelper.execute(connection, sql, params, "", false);
    }
    public static void deactivateShops(
            DbValue customerId,
            DbConnection connection,
            ParamConverter paramConverter
    )
            throws DataAccessException, ParseException2 {
        // Customer.LastUpdate is touched first, so the customer row records the change even when
        // it has no shop rows.
        String sql = "UPDATE Customer SET LastUpdate=getDate() WHERE CustomerId=:CustomerId";
        ArrayList params = DbQueryHelper.newParams();
        params.add(DbQueryHelper.param("CustomerId", paramConverter.toDbValue(customerId)));
        DbQueryHelper.execute(connection, sql, params, "",false);
        // Clears IsActive on every link of this customer. baseSelect joins only active links, so
        // until a link is active again readById returns a null ShopId.
        sql = "UPDATE CustomerShopJD SET IsActive=0,LastUpdate=getDate() WHERE CustomerId=:CustomerId";
        params = DbQueryHelper.newParams();
        params.add(DbQueryHelper.param("CustomerId", paramConverter.toDbValue(customerId)));
        DbQueryHelper.execute(connection, sql, params, "",false);
    }
}
