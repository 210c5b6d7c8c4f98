/*
 * Converts loyalty-points rules between stored configuration entries and in-memory rule rows, and
 * records awarded points in the database. Each rule is an XML text split into numbered entries
 * under a group that depends on whether the rule is active. loadRules joins, parses and dispatches
 * these texts by RuleCodeName to one of three parsers, and buildRuleEntries does the reverse: it
 * picks a builder per RuleType and then cuts the XML into 255-character entries. savePoints and
 * addToReserve write point rows and update a contractor's Rezerwa1 text, whose semicolon-separated
 * parts are read by parseMoney and rewritten by replaceFirstInvalid. Several methods pass checked
 * exceptions on without declaring them, through rethrow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public class PointsRuleConverter {
   /**
    * Records each PointsDetails entry as a DokPunkty row for documentId, and also as a ParPunkty
    * row when receiptId is not -1. It then adds the sum of all entries to the contractor's
    * Rezerwa1 reserve. It returns that sum, so entries 2.5 and 3 give 5.5, even when no Kontrahent
    * row matches and the reserve is left as it was. When closeConnection is true, the finally
    * block closes the connection on success and on failure alike.
    */
   public static PointsValue savePoints(DbConnection connection, DbValue contractorId, DbValue documentId,
         int receiptId, DataMap pointsData, IdMapper idMapper, boolean closeConnection)
         throws DataAccessException, ParseException2 {
      PointsValue total = MoneyFormat.ZERO;
      String documentInsert = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
      String receiptInsert = "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)";

      PointsValue points;
      try {
         // Each element is cast to DataMap and must carry PointsNumber as text, while RuleId is
         // optional. An empty list inserts no rows and writes the reserve back with nothing added.
         DataList details = pointsData.getList("PointsDetails");

         for (int i = 0; i < details.size(); ++i) {
            DataMap detail = (DataMap) details.get(i);
            // The parameter list is built anew for every entry and starts with the document id
            // passed through idMapper.
            ArrayList params = DbQueryHelper.paramFor("dDokId", documentId, idMapper);
            // The rule type is stored as -1 when the entry has no RuleId.
            int ruleType = -1;
            // If MoneyFormat.parse rejects a PointsNumber, the exception ends the loop before the
            // reserve update is reached.
            points = MoneyFormat.parse(detail.getText("PointsNumber"));
            total = total.add(points);
            if (detail.contains("RuleId")) {
               ruleType = idMapper.mapId(detail.getInt("RuleId"));
            }

            params.add(DbQueryHelper.param("dTyp", ruleType));
            // The timestamp is read separately for each insert, so rows from one call can carry
            // slightly different times.
            params.add(DbQueryHelper.param("dKiedy", DateFormats.now().toTimestamp()));
            params.add(DbQueryHelper.param("dKwota", points));
            DbQueryHelper.execute(connection, documentInsert, params, "", false);
            // A receiptId of -1 means no receipt is involved, and only in that case is the
            // ParPunkty insert skipped.
            if (receiptId != -1) {
               ArrayList receiptParams = DbQueryHelper.newParams();
               receiptParams.add(DbQueryHelper.param("dParId", receiptId));
               receiptParams.add(DbQueryHelper.param("dTyp", ruleType));
               receiptParams.add(DbQueryHelper.param("dKiedy", DateFormats.now().toTimestamp()));
               receiptParams.add(DbQueryHelper.param("dKwota", points));
               DbQueryHelper.execute(connection, receiptInsert, receiptParams, "", false);
            }
         }

         String text = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
         DataMap row = DbQueryHelper.queryRow(connection, text,
               DbQueryHelper.paramFor("dKontrId", contractorId, idMapper), null, false);
         if (row != null) {
            text = row.getString("Rezerwa1");
            // parseMoney reads the current reserve from the first non-empty part that parses.
            // replaceFirstInvalid writes the new sum into the first part that is empty or parses,
            // which is not always the same position. For ";5" plus a total of 2, parseMoney reads
            // 5, and the resulting 7 goes into the empty first part, so the 5 stays after the
            // separator.
            text = replaceFirstInvalid(text, parseMoney(text).add(total));
            String update = "update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = getdate() where KontrId = :dKontrId";
            ArrayList updateParams = DbQueryHelper.paramFor("dKontrId", contractorId, idMapper);
            updateParams.add(DbQueryHelper.param("dRezerwa1", text));
            DbQueryHelper.execute(connection, update, updateParams, "", false);
         }
      } finally {
         if (closeConnection) {
            connection.close();
         }

      }

      return total;
   }

   /**
    * Adds points to the contractor's Rezerwa1 reserve and returns the new reserve. It returns ZERO
    * when no Kontrahent row has a KontrId equal to contractorId. Unlike savePoints, it binds the
    * plain int id without idMapper and inserts no point rows.
    */
   public static PointsValue addToReserve(DbConnection connection, int contractorId, PointsValue points,
         boolean closeConnection) throws DataAccessException {
      PointsValue reserve = MoneyFormat.ZERO;

      try {
         String text = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
         DataMap row = DbQueryHelper.queryRow(connection, text,
               DbQueryHelper.singleParam("dKontrId", contractorId), null, false);
         if (row != null) {
            text = row.getString("Rezerwa1");
            reserve = parseMoney(text);
            reserve = reserve.add(points);
            text = replaceFirstInvalid(text, reserve);
            String update = "update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = getdate() where KontrId = :dKontrId";
            ArrayList params = DbQueryHelper.singleParam("dKontrId", contractorId);
            params.add(DbQueryHelper.param("dRezerwa1", text));
            DbQueryHelper.execute(connection, update, params, "", false);
         }
      } finally {
         if (closeConnection) {
            connection.close();
         }

      }

      return reserve;
   }

   /**
    * Loads only the rules from the active group.
    */
   public static DataMap[] loadRules(DbConnection connection, IdMapper idMapper) {
      return loadRules(connection, idMapper, true);
   }

   /**
    * Reads rule entries from LPS_RulesConfiguration, or from LPS_RulesConfiguration_Del when
    * active is false. It joins the pieces of each rule, parses every joined text and returns the
    * rules that parsed. Definitions that parseRule rejects are dropped without notice, so the
    * array can be shorter than the number of stored rules. An empty group gives an empty array.
    */
   public static DataMap[] loadRules(DbConnection connection, IdMapper idMapper, boolean active) {
      try {
         String sql = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration' order by ParNazwa";
         if (!active) {
            sql = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration_Del' order by ParNazwa";
         }

         Result result = null;

         DataMap[] rules;
         try {
            result = DbQueryHelper.query(connection, sql, DbQueryHelper.newParams(), null, true);
            int previousRuleId = -1;
            ArrayList definitions = new ArrayList();
            ArrayList entries = new ArrayList();

            while (result.hasNext()) {
               DataMap row = result.next();
               ConfigEntry entry = new ConfigEntry(row);
               entries.add(entry);
            }

            // After being read in ParNazwa order, the entries are sorted again with
            // ConfigEntryComparator. The joining loop below relies on the pieces of one rule being
            // adjacent and in part order.
            Collections.sort(entries, new ConfigEntryComparator());
            String definition = "";

            // Parts of one rule definition are stored as consecutive entries and are joined here.
            for (int i = 0; i < entries.size(); ++i) {
               ConfigEntry entry = (ConfigEntry) entries.get(i);
               // A key not shaped as Rule_<int>_<part> makes parseRuleId throw, which aborts the
               // whole load instead of skipping that entry.
               int ruleId = parseRuleId(entry.getKey());
               // The first entry, while previousRuleId is still -1, falls to the else branch and
               // starts the text, and each later change of id flushes the finished text. Keys
               // Rule_0_0, Rule_0_1 and Rule_1_0 give two definitions: the first two values joined
               // together, and the third on its own.
               if (ruleId != previousRuleId && previousRuleId != -1) {
                  definitions.add(definition);
                  definition = entry.getValue();
               } else {
                  definition = definition + entry.getValue();
               }

               previousRuleId = ruleId;
            }

            // The loop never flushes the last rule, so it is added here. An empty entry list
            // leaves definition empty, and nothing is added.
            if (definition.length() > 0) {
               definitions.add(definition);
            }

            ArrayList parsedRules = new ArrayList();

            for (int i = 0; i < definitions.size(); ++i) {
               DbRowTemplate rule = parseRule(connection, (String) definitions.get(i), idMapper);
               if (rule != null) {
                  // The group the rule was read from decides IsActive, overwriting any value the
                  // parser took from the Active element.
                  rule.put("IsActive", active ? 1 : 0);
                  parsedRules.add(rule);
               }
            }

            rules = new DataMap[parsedRules.size()];

            for (int i = 0; i < parsedRules.size(); ++i) {
               rules[i] = (DataMap) parsedRules.get(i);
            }
         } catch (DataAccessException e) {
            throw new Exception("Błąd podczas odczytu reguł punktowych", e);
         } catch (ParseException2 e) {
            throw new Exception("Błąd podczas odczytu reguł punktowych", e);
         } catch (Exception e) {
            throw new Exception("Błąd podczas odczytu reguł punktowych", e);
         } finally {
            if (result != null) {
               result.close();
            }

         }

         return rules;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns the middle number of a key made of three underscore-separated parts whose first part
    * is "rule" in any letter case, so Rule_12_0 gives 12. Any other shape, or a middle part that
    * Integer.parseInt rejects, throws a plain Exception through rethrow.
    */
   private static int parseRuleId(String key) {
      try {
         String[] parts = key.split("[_]");
         if (parts.length == 3 && parts[0].equalsIgnoreCase("rule")) {
            try {
               return Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
               throw new Exception();
            }
         } else {
            throw new Exception();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Parses one joined definition and dispatches on RuleCodeName, compared ignoring case.
    * LinearValue2Points goes to the proportional parser, ProductMix2Points to the product-mix
    * parser and ProductGroup2Points to the product-group parser. A missing code name, any other
    * code name, or any Exception while parsing returns null after printing the stack trace, so
    * loadRules skips that rule.
    */
   private static DbRowTemplate parseRule(DbConnection connection, String xml, IdMapper idMapper) {
      XmlNode root = new XmlNode();
      XmlNode codeNode = new XmlNode();

      try {
         root.parse(xml);
         if (!root.findChild("RuleCodeName", codeNode)) {
            return null;
         } else {
            String codeName = codeNode.getText();
            if (codeName.equalsIgnoreCase("LinearValue2Points")) {
               return parseProportionalRule(connection, root, idMapper);
            } else if (codeName.equalsIgnoreCase("ProductMix2Points")) {
               return parseProductMixRule(root, idMapper);
            } else {
               return !codeName.equalsIgnoreCase("ProductGroup2Points") ? null : parseProductGroupRule(root, idMapper);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Builds a ProportionalValue rule row from the definition's child elements. RuleName, RuleId,
    * IsMinValueDefined, IsMaxValueDefined, PlnForPoint and RoundupMethod are required, and a
    * missing one throws with the field name. The minimum and maximum values are read only when
    * their flag is exactly 1. Any failure, including a NumberFormatException from an id or a
    * rounding code, is rethrown as an Exception with the same message.
    */
   private static DbRowTemplate parseProportionalRule(DbConnection connection, XmlNode definition, IdMapper idMapper) {
      // One XmlNode is reused for every lookup, and each findChild call refills it before its text
      // is read.
      XmlNode field = new XmlNode();
      DbRowTemplate rule = new DbRowTemplate();

      try {
         try {
            rule.put("RuleType", "ProportionalValue");
            if (!definition.findChild("RuleName", field)) {
               throw new Exception("Brak pola RuleName");
            }

            rule.put("RuleName", field.getText());
            if (!definition.findChild("RuleId", field)) {
               throw new Exception("Brak pola RuleId");
            }

            // RuleId is stored after passing through idMapper, like the other ids these parsers
            // read.
            rule.put("RuleId", idMapper.mapId(Integer.parseInt(field.getText())));
            if (definition.findChild("CreateDate", field)) {
               rule.put("CreateDate", field.getText());
            }

            if (definition.findChild("DeleteDate", field)) {
               rule.put("DeleteDate", field.getText());
            }

            // Active accepts true or false in any letter case. Any other text, or a missing
            // element, leaves IsActive unset here.
            if (definition.findChild("Active", field)) {
               if (field.getText().equalsIgnoreCase("true")) {
                  rule.put("IsActive", 1);
               } else if (field.getText().equalsIgnoreCase("false")) {
                  rule.put("IsActive", 0);
               }
            }

            if (!definition.findChild("IsMinValueDefined", field)) {
               throw new Exception("Brak pola IsMinValueDefined");
            }

            if (field.getText().equalsIgnoreCase("1")) {
               if (!definition.findChild("MinReceiptValue", field)) {
                  throw new Exception("Brak pola MinReceiptValue");
               }

               rule.put("MinimalValue", MoneyFormat.parse(field.getText()).toDbValue());
            }

            if (!definition.findChild("IsMaxValueDefined", field)) {
               throw new Exception("Brak pola IsMaxValueDefined");
            }

            if (field.getText().equalsIgnoreCase("1")) {
               if (!definition.findChild("MaxReceiptValue", field)) {
                  throw new Exception("Brak pola MaxReceiptValue");
               }

               rule.put("MaximalValue", MoneyFormat.parse(field.getText()).toDbValue());
            }

            if (!definition.findChild("PlnForPoint", field)) {
               throw new Exception("Brak pola PlnForPoint");
            }

            rule.put("ValueForPoint", MoneyFormat.parse(field.getText()).toDbValue());
            // Points falls back to MoneyFormat.DEFAULT when the element is absent.
            PointsValue points = MoneyFormat.DEFAULT;
            if (definition.findChild("Points", field)) {
               points = MoneyFormat.parse(field.getText());
            }

            rule.put("Points", points.toDbValue());
            if (!definition.findChild("RoundupMethod", field)) {
               throw new Exception("Brak pola RoundupMethod");
            }

            // Maps the stored rounding code to RoundingMode: 0 becomes 1, 1 becomes 2, 2 becomes
            // 3, and any other number becomes 0. buildProportionalDefinition applies the reverse
            // table, so a stored 3 comes back as 3, and a stored 7 also becomes mode 0 and is
            // written back as 3. Non-numeric text throws NumberFormatException.
            int roundupMethod = Integer.parseInt(field.getText());
            if (roundupMethod == 0) {
               rule.put("RoundingMode", 1);
            } else if (roundupMethod == 1) {
               rule.put("RoundingMode", 2);
            } else if (roundupMethod == 2) {
               rule.put("RoundingMode", 3);
            } else {
               rule.put("RoundingMode", 0);
            }

            // A missing IsPackageValueExcluded element means false, and only the exact text 1
            // makes it true.
            boolean packageValueExcluded = false;
            if (definition.findChild("IsPackageValueExcluded", field)) {
               if (field.getText().equalsIgnoreCase("1")) {
                  packageValueExcluded = true;
               } else {
                  packageValueExcluded = false;
               }
            }

            rule.put("IsPackageValueExcluded", packageValueExcluded);
            // PointsOffset is read from ConstNumPts only when IsProgressiveCalculation is exactly
            // 1, and in that case ConstNumPts is required.
            boolean progressive = false;
            if (definition.findChild("IsProgressiveCalculation", field)) {
               if (field.getText().equalsIgnoreCase("1")) {
                  progressive = true;
               } else {
                  progressive = false;
               }
            }

            if (progressive) {
               if (!definition.findChild("ConstNumPts", field)) {
                  throw new Exception("Brak pola ConstNumPts");
               }

               rule.put("PointsOffset", MoneyFormat.parse(field.getText()).toDbValue());
            }

            // Each id in the comma-separated ExcludedAsort list becomes a row with the mapped id
            // in Param1. The row's AsortNazwa is the name found through AsortItem.find, or an
            // empty name when nothing is found.
            DbResultSet excluded = new DbResultSet(DataType.STRUCT);
            if (definition.findChild("ExcludedAsort", field)) {
               String idList = field.getText();
               String[] ids = idList.split("[,]");
               // This check is needed because splitting an empty string still yields one empty
               // part, which Integer.parseInt would reject. For "4,9", two rows are added.
               if (idList.length() > 0) {
                  for (int i = 0; i < ids.length; ++i) {
                     DbRowTemplate excludedItem = new DbRowTemplate();
                     AsortItem asort = AsortItem.find(connection, Integer.parseInt(ids[i]), false);
                     excludedItem.put("Param1", idMapper.mapId(Integer.parseInt(ids[i])));
                     if (asort != null) {
                        excludedItem.put("AsortNazwa", asort.getName());
                     } else {
                        excludedItem.put("AsortNazwa", "");
                     }

                     excluded.add(excludedItem);
                  }
               }
            }

            rule.put("ExcludedAsort", excluded);
            return rule;
         } catch (NumberFormatException e) {
            throw new Exception(e.getMessage(), e);
         } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a ProductMix rule row: name, id, optional dates and Active flag, the points for the
    * mix, and a ProductMix list of item rows. Start and stop dates are read only when their
    * Is…Defined element is exactly 1, and PointsForMix is required.
    */
   private static DbRowTemplate parseProductMixRule(XmlNode definition, IdMapper idMapper) {
      XmlNode field = new XmlNode();
      DbRowTemplate rule = new DbRowTemplate();

      try {
         try {
            rule.put("RuleType", "ProductMix");
            if (!definition.findChild("RuleName", field)) {
               throw new Exception("Brak pola RuleName");
            }

            rule.put("RuleName", field.getText());
            if (!definition.findChild("RuleId", field)) {
               throw new Exception("Brak pola RuleId");
            }

            rule.put("RuleId", idMapper.mapId(Integer.parseInt(field.getText())));
            if (definition.findChild("CreateDate", field)) {
               rule.put("CreateDate", field.getText());
            }

            if (definition.findChild("DeleteDate", field)) {
               rule.put("DeleteDate", field.getText());
            }

            if (definition.findChild("Active", field)) {
               if (field.getText().equalsIgnoreCase("true")) {
                  rule.put("IsActive", 1);
               } else if (field.getText().equalsIgnoreCase("false")) {
                  rule.put("IsActive", 0);
               }
            }

            if (!definition.findChild("IsStartDateDefined", field)) {
               throw new Exception("Brak pola IsStartDateDefined");
            }

            if (field.getText().equalsIgnoreCase("1")) {
               if (!definition.findChild("StartDate", field)) {
                  throw new Exception("Brak pola StartDate");
               }

               rule.put("StartDate", parseDate(field.getText()).toDate());
            }

            if (!definition.findChild("IsStopDateDefined", field)) {
               throw new Exception("Brak pola IsStopDateDefined");
            }

            if (field.getText().equalsIgnoreCase("1")) {
               if (!definition.findChild("StopDate", field)) {
                  throw new Exception("Brak pola StopDate");
               }

               rule.put("EndDate", parseDate(field.getText()).toDate());
            }

            if (!definition.findChild("PointsForMix", field)) {
               throw new Exception("Brak pola PointsForMix");
            }

            rule.put("PointsNumber", MoneyFormat.parse(field.getText()).toDbValue());
            DbResultSet items = new DbResultSet(DataType.STRUCT);
            int index = 0;

            // Items sit under Item_0, Item_1 and so on, and the loop ends at the first missing
            // index, so items after a gap are never read. The list is attached, and the rule
            // returned, only at that exit.
            while (true) {
               DbRowTemplate item = new DbRowTemplate();
               if (!definition.findChild("Item_" + index, field)) {
                  rule.put("ProductMix", items);
                  return rule;
               }

               // The Item_<n> element is serialised and parsed again so that its inner Item
               // element can be found. An Item_<n> without an inner Item adds nothing but still
               // advances the index.
               XmlNode wrapper = new XmlNode();
               wrapper.parse(field.toXml());
               if (wrapper.findChild("Item", field)) {
                  XmlNode value = new XmlNode();
                  // Id and Quant are required inside an item, while Name and Price are optional.
                  if (!field.findChild("Id", value)) {
                     throw new Exception("Brak pola Id");
                  }

                  item.put("ProductId", idMapper.mapId(Integer.parseInt(value.getText())));
                  if (!field.findChild("Quant", value)) {
                     throw new Exception("Brak pola Quant");
                  }

                  item.put("Quantity", MoneyFormat.parse(value.getText()).toDbValue());
                  if (field.findChild("Name", value)) {
                     item.put("Name", value.getText());
                  }

                  if (field.findChild("Price", value)) {
                     item.put("SellPrice", MoneyFormat.parse(value.getText()).toDbValue());
                  }

                  items.add(item);
               }

               ++index;
            }
         } catch (NumberFormatException e) {
            throw new Exception(e.getMessage(), e);
         } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a ProductGroup rule from the shared fields returned by parseCommonRuleFields. It then
    * builds a ProductGroup list from Item_0, Item_1 and so on, up to the first missing index, with
    * each inner Item parsed by parseProductItem. Item_<n> elements without an inner Item are
    * skipped.
    */
   private static DbRowTemplate parseProductGroupRule(XmlNode definition, IdMapper idMapper) {
      try {
         try {
            DbRowTemplate rule = parseCommonRuleFields(definition, idMapper);
            XmlNode field = new XmlNode();
            DbResultSet items = new DbResultSet(DataType.STRUCT);

            for (int index = 0; definition.findChild("Item_" + index, field); ++index) {
               XmlNode wrapper = new XmlNode();
               wrapper.parse(field.toXml());
               if (wrapper.findChild("Item", field)) {
                  items.add(parseProductItem(idMapper, field));
               }
            }

            rule.put("ProductGroup", items);
            return rule;
         } catch (NumberFormatException e) {
            throw new Exception(e.getMessage(), e);
         } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reads the shared rule fields, sets RuleType to ProductGroup and returns the row. Required
    * fields are RuleName, RuleId, IsStartDateDefined, IsStopDateDefined and PointsForMix, plus
    * StartDate or StopDate when its flag is exactly 1. A missing field throws an Exception naming
    * it, passed on through rethrow.
    */
   private static DbRowTemplate parseCommonRuleFields(XmlNode definition, IdMapper idMapper) {
      try {
         XmlNode field = new XmlNode();
         DbRowTemplate rule = new DbRowTemplate();
         rule.put("RuleType", "ProductGroup");
         if (!definition.findChild("RuleName", field)) {
            throw new Exception("Brak pola RuleName");
         } else {
            rule.put("RuleName", field.getText());
            if (!definition.findChild("RuleId", field)) {
               throw new Exception("Brak pola RuleId");
            } else {
               rule.put("RuleId", idMapper.mapId(Integer.parseInt(field.getText())));
               if (definition.findChild("CreateDate", field)) {
                  rule.put("CreateDate", field.getText());
               }

               if (definition.findChild("DeleteDate", field)) {
                  rule.put("DeleteDate", field.getText());
               }

               if (definition.findChild("Active", field)) {
                  if (field.getText().equalsIgnoreCase("true")) {
                     rule.put("IsActive", 1);
                  } else if (field.getText().equalsIgnoreCase("false")) {
                     rule.put("IsActive", 0);
                  }
               }

               if (!definition.findChild("IsStartDateDefined", field)) {
                  throw new Exception("Brak pola IsStartDateDefined");
               } else {
                  if (field.getText().equalsIgnoreCase("1")) {
                     if (!definition.findChild("StartDate", field)) {
                        throw new Exception("Brak pola StartDate");
                     }

                     rule.put("StartDate", parseDate(field.getText()).toDate());
                  }

                  if (!definition.findChild("IsStopDateDefined", field)) {
                     throw new Exception("Brak pola IsStopDateDefined");
                  } else {
                     if (field.getText().equalsIgnoreCase("1")) {
                        if (!definition.findChild("StopDate", field)) {
                           throw new Exception("Brak pola StopDate");
                        }

                        rule.put("EndDate", parseDate(field.getText()).toDate());
                     }

                     if (!definition.findChild("PointsForMix", field)) {
                        throw new Exception("Brak pola PointsForMix");
                     } else {
                        rule.put("PointsNumber", MoneyFormat.parse(field.getText()).toDbValue());
                        return rule;
                     }
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Turns one Item element into a row with the mapped ProductId and the Quantity, adding Name and
    * SellPrice when present. A missing Id or Quant throws.
    */
   private static DbRowTemplate parseProductItem(IdMapper idMapper, XmlNode itemNode) {
      try {
         DbRowTemplate item = new DbRowTemplate();
         XmlNode field = new XmlNode();
         if (!itemNode.findChild("Id", field)) {
            throw new Exception("Brak pola Id");
         } else {
            item.put("ProductId", idMapper.mapId(Integer.parseInt(field.getText())));
            if (!itemNode.findChild("Quant", field)) {
               throw new Exception("Brak pola Quant");
            } else {
               item.put("Quantity", MoneyFormat.parse(field.getText()).toDbValue());
               if (itemNode.findChild("Name", field)) {
                  item.put("Name", field.getText());
               }

               if (itemNode.findChild("Price", field)) {
                  item.put("SellPrice", MoneyFormat.parse(field.getText()).toDbValue());
               }

               return item;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Writes an item row back as an Item element in the layout parseProductItem reads. A missing
    * Name is replaced by a fixed text ending in the mapped product id, and a missing SellPrice by
    * 0.00.
    */
   private static XmlNode buildItemXml(IdMapper idMapper, DataMap item) throws ParseException2 {
      XmlNode node = new XmlNode();
      node.setName("Item");
      String productId = "" + idMapper.mapId(item.getInt("ProductId"));
      if (item.contains("Name")) {
         addField(item, node, "Name", item.getString("Name"));
      } else {
         addField(item, node, "Name", "Towar o id: " + productId);
      }

      addField(item, node, "Id", productId);
      addField(item, node, "Quant", formatMoney(item, "Quantity"));
      if (item.contains("SellPrice")) {
         addField(item, node, "Price", formatMoney(item, "SellPrice"));
      } else {
         addField(item, node, "Price", "0.00");
      }

      return node;
   }

   /**
    * Parses the stored text again and formats it with two decimal places.
    */
   private static String formatMoney(DataMap data, String key) {
      return MoneyFormat.parse(data.getText(key)).formatDecimals(2);
   }

   /**
    * Builds the RuleDefinition element for a product-group rule. It holds the code name
    * ProductGroup2Points, the shared fields, and the ProductGroup items as Item_<n> children.
    */
   private static XmlNode buildProductGroupDefinition(IdMapper idMapper, DataMap rule) throws ParseException2 {
      XmlNode node = new XmlNode();
      node.setName("RuleDefinition");
      addField(rule, node, "RuleCodeName", "ProductGroup2Points");
      addCommonRuleFields(idMapper, rule, node);
      addItems(idMapper, rule.getList("ProductGroup"), node);
      return node;
   }

   /**
    * Walks the ProductMix list for ProductMix rules and the ProductGroup list for any other
    * non-proportional type. Each product id is passed through idMapper and looked up in
    * productMap. When productMap returns -1 the id is left as it is; otherwise the new id, again
    * through idMapper, is put into the row that TagBuilder.convert returns for that item. The same
    * rule reference is returned, and proportional rules are not touched.
    */
   public static DataMap remapProductIds(DataMap rule, IdMapper idMapper, ProductIndexMap productMap)
         throws ParseException2 {
      if (rule.getString("RuleType").equalsIgnoreCase("ProportionalValue")) {
         return rule;
      } else {
         int i;
         if (rule.getString("RuleType").equalsIgnoreCase("ProductMix")) {
            DataList items = rule.getList("ProductMix");

            for (i = 0; i < items.size(); ++i) {
               DbRowTemplate item = TagBuilder.convert((DataMap) items.get(i));
               int productId = productMap.mapProduct(idMapper.mapId(item.getInt("ProductId")));
               if (productId != -1) {
                  item.put("ProductId", idMapper.mapId(productId));
               }
            }
         } else {
            DataList items = rule.getList("ProductGroup");

            for (i = 0; i < items.size(); ++i) {
               DbRowTemplate item = TagBuilder.convert((DataMap) items.get(i));
               int productId = productMap.mapProduct(idMapper.mapId(item.getInt("ProductId")));
               if (productId != -1) {
                  item.put("ProductId", idMapper.mapId(productId));
               }
            }
         }

         return rule;
      }
   }

   /**
    * Only proportional rules are processed here. Each Param1 id is looked up in asortMap, and when
    * that gives -1 the AsortNazwa name is tried instead. If both give -1, the row keeps its id,
    * and rules of other types are returned as received.
    */
   public static DataMap remapAsortIds(DataMap rule, IdMapper idMapper, AsortIndexMap asortMap)
         throws ParseException2 {
      if (rule.getString("RuleType").equalsIgnoreCase("ProportionalValue")) {
         DataList excluded = rule.getList("ExcludedAsort");

         for (int i = 0; i < excluded.size(); ++i) {
            DbRowTemplate item = TagBuilder.convert((DataMap) excluded.get(i));
            int asortId = idMapper.mapId(item.getInt("Param1"));
            String asortName = item.getString("AsortNazwa");
            int mappedId = asortMap.mapAsort(asortId);
            if (mappedId == -1) {
               mappedId = asortMap.mapAsortByName(asortName);
            }

            if (mappedId != -1) {
               item.put("Param1", idMapper.mapId(mappedId));
            }
         }
      }

      return rule;
   }

   /**
    * Builds the LPS_RulesCount entry that holds the rule count in a small XML text. For 3, the
    * value is <SysLoyalCounter><RuleCount>3</RuleCount></SysLoyalCounter>.
    */
   public static ConfigEntry buildRulesCountEntry(int count) {
      ConfigEntry entry = new ConfigEntry();
      entry.setGroup("LPS_RulesCount");
      entry.setKey("Counter");
      entry.setValue("<SysLoyalCounter>" + "<RuleCount>" + Integer.toString(count) + "</RuleCount>" + "</SysLoyalCounter>");
      return entry;
   }

   /**
    * Serialises a rule row to XML and splits it into config entries keyed Rule_<ruleIndex>_<part>.
    * The group is LPS_RulesConfiguration when IsActive is 1 and LPS_RulesConfiguration_Del
    * otherwise, matching what loadRules reads for each state. RuleType chooses the builder, and
    * any type other than ProportionalValue or ProductMix is built as a product group. Every
    * failure is rethrown as an Exception with the same message.
    */
   public static ArrayList buildRuleEntries(DataMap rule, int ruleIndex, IdMapper idMapper) {
      try {
         ArrayList entries = new ArrayList();

         try {
            XmlNode definition;
            if (rule.getString("RuleType").equalsIgnoreCase("ProportionalValue")) {
               definition = buildProportionalDefinition(idMapper, rule);
            } else if (rule.getString("RuleType").equalsIgnoreCase("ProductMix")) {
               definition = buildProductMixDefinition(idMapper, rule);
            } else {
               definition = buildProductGroupDefinition(idMapper, rule);
            }

            int active;
            // CreateDate and DeleteDate are appended only when present, after all of the builder's
            // fields.
            if (rule.contains("CreateDate")) {
               addField(rule, definition, "CreateDate", rule.getString("CreateDate"));
            }

            if (rule.contains("DeleteDate")) {
               addField(rule, definition, "DeleteDate", rule.getString("DeleteDate"));
            }

            if (rule.getInteger("IsActive") == 1) {
               active = 1;
            } else {
               active = 0;
            }

            String xml = definition.toXml();

            // The definition is stored as numbered entries of at most 255 characters each.
            for (int part = 0; xml.length() > 0; ++part) {
               ConfigEntry entry;
               // A 600-character text gives parts 0 and 1 of 255 characters and part 2 of 90. Each
               // key has exactly three underscore-separated parts, the form parseRuleId accepts,
               // so loadRules can join the pieces again by ruleIndex.
               if (xml.length() > 255) {
                  entry = new ConfigEntry();
                  if (active != 0) {
                     entry.setGroup("LPS_RulesConfiguration");
                  } else {
                     entry.setGroup("LPS_RulesConfiguration_Del");
                  }

                  entry.setKey("Rule_" + Integer.toString(ruleIndex) + "_" + Integer.toString(part));
                  entry.setValue(xml.substring(0, 255));
                  entries.add(entry);
                  xml = xml.substring(255);
               } else {
                  entry = new ConfigEntry();
                  if (active != 0) {
                     entry.setGroup("LPS_RulesConfiguration");
                  } else {
                     entry.setGroup("LPS_RulesConfiguration_Del");
                  }

                  entry.setKey("Rule_" + Integer.toString(ruleIndex) + "_" + Integer.toString(part));
                  entry.setValue(xml);
                  entries.add(entry);
                  xml = "";
               }
            }

            return entries;
         } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Writes a proportional rule in the LinearValue2Points layout that parseProportionalRule reads.
    * Exclusive, Priority, IsMaxPtsDefined, MaxPts, IsProgressiveCalculation, ConstNumPts and
    * IsPointsForMotherCard are always written as 0, whatever the row holds.
    */
   private static XmlNode buildProportionalDefinition(IdMapper idMapper, DataMap rule) throws ParseException2 {
      XmlNode node = new XmlNode();
      node.setName("RuleDefinition");
      addField(rule, node, "RuleCodeName", "LinearValue2Points");
      addField(rule, node, "RuleName", rule.getString("RuleName"));
      addField(rule, node, "RuleId", "" + idMapper.mapId(rule.getInt("RuleId")));
      addExclusiveAndPriority(rule, node);
      addField(rule, node, "PlnForPoint", formatMoney(rule, "ValueForPoint"));
      addField(rule, node, "Points", formatMoney(rule, "Points"));
      // An absent minimum or maximum is written as flag 0 with the value 0.00. The reader then
      // skips the value, because the flag is not 1.
      if (rule.contains("MinimalValue")) {
         addField(rule, node, "IsMinValueDefined", "1");
         addField(rule, node, "MinReceiptValue", formatMoney(rule, "MinimalValue"));
      } else {
         addField(rule, node, "IsMinValueDefined", "0");
         addField(rule, node, "MinReceiptValue", "0.00");
      }

      if (rule.contains("MaximalValue")) {
         addField(rule, node, "IsMaxValueDefined", "1");
         addField(rule, node, "MaxReceiptValue", formatMoney(rule, "MaximalValue"));
      } else {
         addField(rule, node, "IsMaxValueDefined", "0");
         addField(rule, node, "MaxReceiptValue", "0.00");
      }

      // This is the reverse of the table in parseProportionalRule: RoundingMode 0 becomes 3, 1
      // becomes 0, 2 becomes 1 and 3 becomes 2. For any other mode, no RoundupMethod element is
      // added.
      int roundingMode = rule.getInteger("RoundingMode");
      if (roundingMode == 0) {
         addField(rule, node, "RoundupMethod", "3");
      } else if (roundingMode == 1) {
         addField(rule, node, "RoundupMethod", "0");
      } else if (roundingMode == 2) {
         addField(rule, node, "RoundupMethod", "1");
      } else if (roundingMode == 3) {
         addField(rule, node, "RoundupMethod", "2");
      }

      // PointsOffset is written under MinPts with IsMinPtsDefined set to 1, and an absent offset
      // gives flag 0 and 0.00.
      if (rule.contains("PointsOffset")) {
         addField(rule, node, "IsMinPtsDefined", "1");
         addField(rule, node, "MinPts", formatMoney(rule, "PointsOffset"));
      } else {
         addField(rule, node, "IsMinPtsDefined", "0");
         addField(rule, node, "MinPts", "0.00");
      }

      addField(rule, node, "IsMaxPtsDefined", "0");
      addField(rule, node, "MaxPts", "0");
      addField(rule, node, "IsPackageValueExcluded", "" + (rule.getBoolean("IsPackageValueExcluded") ? 1 : 0));
      addField(rule, node, "IsProgressiveCalculation", "0");
      addField(rule, node, "ConstNumPts", "0");
      setActiveFlag(rule, node);
      addField(rule, node, "IsPointsForMotherCard", "0");
      // Joins the mapped Param1 ids with commas, so 4 and 9 give "4,9". An empty list gives an
      // empty element, which the reader skips.
      DataList excluded = rule.getList("ExcludedAsort");
      String idList = "";

      for (int i = 0; i < excluded.size(); ++i) {
         int asortId = idMapper.mapId(((DataMap) excluded.get(i)).getInt("Param1"));
         if (idList.length() > 0) {
            idList = idList + ",";
         }

         idList = idList + Integer.toString(asortId);
      }

      addField(rule, node, "ExcludedAsort", idList);
      return node;
   }

   /**
    * Writes true only when IsActive is 1, and false otherwise.
    */
   private static void setActiveFlag(DataMap rule, XmlNode node) {
      addField(rule, node, "Active", rule.getInteger("IsActive") == 1 ? "true" : "false");
   }

   /**
    * Wraps each item in an Item_<i> element numbered from 0 without gaps, which matches the reader
    * loops that stop at the first missing index.
    */
   private static void addItems(IdMapper idMapper, DataList items, XmlNode node) throws ParseException2 {
      for (int i = 0; i < items.size(); ++i) {
         XmlNode itemNode = buildItemXml(idMapper, (DataMap) items.get(i));
         XmlNode wrapper = new XmlNode();
         wrapper.setName("Item_" + i);
         wrapper.addChild(itemNode);
         node.addChild(wrapper);
      }

   }

   /**
    * Uses the same layout as buildProductGroupDefinition, except that the code name is
    * ProductMix2Points and the items come from ProductMix, which parseProductMixRule reads back.
    */
   private static XmlNode buildProductMixDefinition(IdMapper idMapper, DataMap rule) throws ParseException2 {
      XmlNode node = new XmlNode();
      node.setName("RuleDefinition");
      addField(rule, node, "RuleCodeName", "ProductMix2Points");
      addCommonRuleFields(idMapper, rule, node);
      addItems(idMapper, rule.getList("ProductMix"), node);
      return node;
   }

   /**
    * Writes the fields shared by product-mix and product-group rules. Dates are formatted as
    * dd.MM.yyyy, the first form parseDate accepts, and an absent date gives flag 0 with an empty
    * element.
    */
   private static void addCommonRuleFields(IdMapper idMapper, DataMap rule, XmlNode node) throws ParseException2 {
      addField(rule, node, "RuleName", rule.getString("RuleName"));
      addField(rule, node, "RuleId", "" + idMapper.mapId(rule.getInt("RuleId")));
      addExclusiveAndPriority(rule, node);
      addField(rule, node, "PointsForMix", formatMoney(rule, "PointsNumber"));
      if (rule.contains("StartDate")) {
         addField(rule, node, "IsStartDateDefined", "1");
         addField(rule, node, "StartDate", DateFormats.fromDate(rule.getDate("StartDate")).format("dd.MM.yyyy"));
      } else {
         addField(rule, node, "IsStartDateDefined", "0");
         addField(rule, node, "StartDate", "");
      }

      if (rule.contains("EndDate")) {
         addField(rule, node, "IsStopDateDefined", "1");
         addField(rule, node, "StopDate", DateFormats.fromDate(rule.getDate("EndDate")).format("dd.MM.yyyy"));
      } else {
         addField(rule, node, "IsStopDateDefined", "0");
         addField(rule, node, "StopDate", "");
      }

      setActiveFlag(rule, node);
      addField(rule, node, "IsPointsForMotherCard", "0");
   }

   /**
    * Exclusive and Priority are always written as 0.
    */
   private static void addExclusiveAndPriority(DataMap rule, XmlNode node) {
      addField(rule, node, "Exclusive", "0");
      addField(rule, node, "Priority", "0");
   }

   private static void addField(DataMap rule, XmlNode node, String name, String value) {
      XmlNode field = new XmlNode();
      field.setName(name);
      field.setText(value);
      node.addChild(field);
   }

   // Accepts "dd.MM.yyyy" or "yyyyMMdd".
   private static CalendarDate parseDate(String text) {
      // Text with three dot-separated parts is read as day, month, year. Anything else is read
      // from its first eight characters, and shorter text throws StringIndexOutOfBoundsException
      // from substring. Non-numeric parts throw NumberFormatException.
      String[] parts = text.split("[.]");
      if (parts.length == 3) {
         int day = Integer.parseInt(parts[0]);
         int month = Integer.parseInt(parts[1]);
         return DateFormats.create(Integer.parseInt(parts[2]), month, day);
      }

      String[] compact = new String[3];
      compact[0] = text.substring(0, 4);
      compact[1] = text.substring(4, 6);
      compact[2] = text.substring(6, 8);
      return DateFormats.create(Integer.parseInt(compact[0]), Integer.parseInt(compact[1]), Integer.parseInt(compact[2]));
   }

   /**
    * Returns the value of the first non-empty semicolon-separated part that MoneyFormat.parse
    * accepts, or ZERO when no part is accepted. For "x;;12.5" it returns 12.5 if "x" fails to
    * parse. Only NumberFormatException causes a part to be skipped.
    */
   public static PointsValue parseMoney(String text) {
      PointsValue value = MoneyFormat.ZERO;
      String[] parts = text.split("[;]");

      for (int i = 0; i < parts.length; ++i) {
         if (parts[i].length() > 0) {
            try {
               value = MoneyFormat.parse(parts[i]);
               break;
            } catch (NumberFormatException e) {
               ;
            }
         }
      }

      return value;
   }

   /**
    * Writes value, formatted with the pattern 0.0000, into the first empty or parseable
    * semicolon-separated part, then joins the parts again with semicolons. When no part qualifies,
    * the value becomes a new last part. String.split drops trailing empty strings, so ";;" yields
    * no parts and the result is the value alone.
    */
   public static String replaceFirstInvalid(String text, PointsValue value) {
      boolean replaced = false;
      String result = "";
      String[] parts = text.split("[;]");

      // The first empty or numeric part takes the new value; otherwise it is appended.
      for (int i = 0; i < parts.length; ++i) {
         if (parts[i].length() == 0) {
            parts[i] = value.format("0.0000");
            replaced = true;
            break;
         }

         try {
            MoneyFormat.parse(parts[i]);
            parts[i] = value.format("0.0000");
            replaced = true;
            break;
         } catch (NumberFormatException e) {
            ;
         }
      }

      if (!replaced) {
         String[] extended = new String[parts.length + 1];

         for (int i = 0; i < parts.length; ++i) {
            extended[i] = parts[i];
         }

         extended[parts.length] = value.format("0.0000");
         parts = extended;
      }

      for (int i = 0; i < parts.length; ++i) {
         if (i > 0) {
            result = result + ";";
         }

         result = result + parts[i];
      }

      return result;
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // At the call sites T is inferred as RuntimeException, so checked exceptions pass without a
      // throws clause. The declared return type lets callers write throw rethrow(x), and the
      // method itself never returns normally.
      throw (T) thrown;
   }
}
