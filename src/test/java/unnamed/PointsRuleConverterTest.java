/*
 * Tests PointsRuleConverter against backoffice databases and in memory. Points details are written
 * to DokPunkty and ParPunkty, and their sum is added to the reserve in the contractor's Rezerwa1
 * text. Rules are encoded as Konfig entries, loaded back and compared by re-encoding them. Product
 * and asort ids are remapped, and the reserve text helpers are checked.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class PointsRuleConverterTest {

    /**
     * The converter factory's instance is used here as an IdMapper.
     */
    private static final IdMapper IDS = (IdMapper) ParamConverterFactory.getInstance();

    /**
     * Builds a row map from alternating keys and values.
     */
    private static DbRowTemplate map(Object... keysAndValues) {
        DbRowTemplate map = new DbRowTemplate();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds a STRUCT list from the given items.
     */
    private static DbResultSet list(Object... items) {
        DbResultSet list = new DbResultSet(DataType.STRUCT);
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    private static DbValue money(String text) {
        return MoneyFormat.parse(text).toDbValue();
    }

    /**
     * Joins the values of all entries in order, so two rules can be compared by their full encoded
     * text.
     */
    private static String values(ArrayList entries) {
        StringBuilder all = new StringBuilder();
        for (Object entry : entries) {
            all.append(((ConfigEntry) entry).getValue());
        }
        return all.toString();
    }

    /**
     * Builds SQL VALUES tuples for the Konfig table under one group, checking that no value is
     * longer than 255 characters.
     */
    private static String rows(String group, ArrayList entries) {
        StringBuilder sql = new StringBuilder();
        for (Object o : entries) {
            ConfigEntry entry = (ConfigEntry) o;
            assertTrue(entry.getValue().length() <= 255);
            sql.append(sql.length() == 0 ? "" : ",").append("('").append(group).append("','")
                    .append(entry.getKey()).append("','").append(entry.getValue()).append("')");
        }
        return sql.toString();
    }

    @Test
    void savePointsAndAddToReserve() throws Exception {
        String db = "t_reports_points";
        // Contractor 1 starts with a reserve of 10 in the middle field of "x;10;7".
        TestDb.backoffice(db, "INSERT INTO Kontrahent VALUES (1, 'x;10;7', null)");
        DbConnection conn = TestDb.connect(db);
        // Two points details, the second one with no RuleId.
        DataMap points = map("PointsDetails", list(map("PointsNumber", "2.5", "RuleId", 3), map("PointsNumber", "1")));
        // The call takes contractor 1, document 50 and receipt 77, and returns the sum of the
        // details, 2.5 + 1 = 3.5.
        assertEquals("3.5", PointsRuleConverter.savePoints(conn, DbValue.of(1), DbValue.of(50), 77, points, IDS, false).toString());
        // The detail without a RuleId is stored with Typ -1.
        assertEquals("50 3 2.5000|50 -1 1.0000", TestDb.scalar(db,
                "SELECT string_agg(DokId || ' ' || Typ || ' ' || Kwota, '|' ORDER BY Kwota DESC) FROM DokPunkty WHERE Kiedy IS NOT NULL"));
        assertEquals("77 3|77 -1", TestDb.scalar(db, "SELECT string_agg(ParId || ' ' || Typ, '|' ORDER BY Kwota DESC) FROM ParPunkty"));
        // The reserve becomes 10 + 3.5 = 13.5000 in the middle field, and Zmiana gets set.
        assertEquals("x;13.5000;7", TestDb.scalar(db, "SELECT Rezerwa1 FROM Kontrahent WHERE Zmiana IS NOT NULL"));

        // no receipt: document rows only; an unknown contractor keeps no reserve
        PointsRuleConverter.savePoints(conn, DbValue.of(2), DbValue.of(51), -1, points, IDS, false);
        // Two more document rows, for four in all, while ParPunkty still has two because receipt
        // -1 writes none.
        assertEquals(4L, TestDb.scalar(db, "SELECT count(*) FROM DokPunkty"));
        assertEquals(2L, TestDb.scalar(db, "SELECT count(*) FROM ParPunkty"));
        // Contractor 2 does not exist, so nothing is added and the result is 0.
        assertEquals("0", PointsRuleConverter.addToReserve(conn, 2, MoneyFormat.ONE, false).toString());
        // 13.5 + 1.5 = 15.0000, and the new reserve is returned.
        assertEquals("15.0000", PointsRuleConverter.addToReserve(conn, 1, MoneyFormat.parse("1.5"), true).toString());
        assertEquals("x;15.0000;7", TestDb.scalar(db, "SELECT Rezerwa1 FROM Kontrahent"));
    }

    @Test
    void rulesWrittenToKonfigAreLoadedBack() throws Exception {
        DbResultSet items = new DbResultSet(DataType.STRUCT);
        // Thirty items make the product-mix rule long enough to span at least eleven entries.
        for (int i = 0; i < 30; i++) {
            items.add(map("ProductId", i, "Quantity", money("1"), "Name", "Produkt " + i, "SellPrice", money("2.5")));
        }
        // The rule name holds characters that are special in XML, and the round trip below must
        // still give the same entries.
        DataMap proportional = map("RuleType", "ProportionalValue", "RuleName", "Co 10 zl <&>", "RuleId", 3, "IsActive", 1,
                "CreateDate", "2024-01-01", "ValueForPoint", money("10"), "Points", money("1"), "MinimalValue", money("20"),
                "RoundingMode", 0, "IsPackageValueExcluded", true, "ExcludedAsort", list(map("Param1", 4, "AsortNazwa", "?")));
        DataMap mix = map("RuleType", "ProductMix", "RuleName", "Zestaw", "RuleId", 4, "IsActive", 1, "PointsNumber", money("5"),
                "StartDate", DateFormats.create(2024, 2, 1).toDate(), "ProductMix", items);
        DataMap group = map("RuleType", "ProductGroup", "RuleName", "Grupa", "RuleId", 5, "IsActive", 0, "PointsNumber", money("2"),
                "ProductGroup", list(map("ProductId", 8, "Quantity", money("3"))));
        ArrayList mixEntries = PointsRuleConverter.buildRuleEntries(mix, 1, IDS);
        // Keys follow Rule_<rule index>_<chunk>, so the eleventh chunk of rule 1 is Rule_1_10.
        assertEquals("Rule_1_10", ((ConfigEntry) mixEntries.get(10)).getKey());
        // A hand-written rule with the LinearValue2Points code name. Below it is split at 200
        // characters into Rule_7_0 and Rule_7_1, so loading must join the chunks.
        String progressive = "<RuleDefinition><RuleCodeName>LinearValue2Points</RuleCodeName><RuleName>P</RuleName><RuleId>9</RuleId>"
                + "<IsMinValueDefined>0</IsMinValueDefined><IsMaxValueDefined>1</IsMaxValueDefined><MaxReceiptValue>500</MaxReceiptValue>"
                + "<PlnForPoint>5</PlnForPoint><RoundupMethod>1</RoundupMethod><IsProgressiveCalculation>1</IsProgressiveCalculation>"
                + "<ConstNumPts>2</ConstNumPts><ExcludedAsort></ExcludedAsort></RuleDefinition>";
        String db = "t_reports_rules";
        // Active rules go under LPS_RulesConfiguration. The inactive group rule, the split rule 7
        // and rule 8 with code name X go under LPS_RulesConfiguration_Del.
        TestDb.backoffice(db, "INSERT INTO Asort VALUES (4, 'Napoje')",
                "INSERT INTO Konfig VALUES " + rows("LPS_RulesConfiguration", PointsRuleConverter.buildRuleEntries(proportional, 0, IDS))
                        + "," + rows("LPS_RulesConfiguration", mixEntries)
                        + "," + rows("LPS_RulesConfiguration_Del", PointsRuleConverter.buildRuleEntries(group, 2, IDS))
                        + ",('LPS_RulesConfiguration_Del','Rule_7_0','" + progressive.substring(0, 200) + "')"
                        + ",('LPS_RulesConfiguration_Del','Rule_7_1','" + progressive.substring(200) + "')"
                        + ",('LPS_RulesConfiguration_Del','Rule_8_0','<RuleDefinition><RuleCodeName>X</RuleCodeName></RuleDefinition>')");

        DataMap[] active = PointsRuleConverter.loadRules(TestDb.connect(db), IDS);
        // With no flag, loadRules returns the two rules from the active group.
        assertEquals(2, active.length);
        // Re-encoding the loaded rule gives the same values as encoding the original.
        assertEquals(values(PointsRuleConverter.buildRuleEntries(proportional, 0, IDS)), values(PointsRuleConverter.buildRuleEntries(active[0], 0, IDS)));
        // The excluded asort name "?" is replaced by the name in the Asort table.
        assertEquals("Napoje", ((DataMap) active[0].getList("ExcludedAsort").get(0)).getString("AsortNazwa"));
        assertEquals(values(mixEntries), values(PointsRuleConverter.buildRuleEntries(active[1], 1, IDS)));
        assertEquals(30, active[1].getList("ProductMix").size());
        // With false, the _Del group is read, and rule 8 with code name X is not among the two
        // results.
        DataMap[] inactive = PointsRuleConverter.loadRules(TestDb.connect(db), IDS, false);
        assertEquals(2, inactive.length);
        assertEquals(values(PointsRuleConverter.buildRuleEntries(group, 2, IDS)), values(PointsRuleConverter.buildRuleEntries(inactive[0], 2, IDS)));
        // A product with no name gets the text "Towar o id: 8".
        assertEquals("Towar o id: 8", ((DataMap) inactive[0].getList("ProductGroup").get(0)).getString("Name"));
        DataMap p = inactive[1];
        // The split rule loads with RuleId 9, RoundingMode 2 from RoundupMethod 1, PointsOffset 2
        // from ConstNumPts, MaximalValue 500, Points 1, and IsActive 0.
        assertEquals("9 2 2 500 1 0", p.getInt("RuleId") + " " + p.getInt("RoundingMode") + " " + p.getText("PointsOffset") + " "
                + p.getText("MaximalValue") + " " + p.getText("Points") + " " + p.getInt("IsActive"));
        // With IsMinValueDefined 0, no MinimalValue key is set.
        assertFalse(p.containsKey("MinimalValue"));

        ConfigEntry count = PointsRuleConverter.buildRulesCountEntry(3);
        assertEquals("Counter <SysLoyalCounter><RuleCount>3</RuleCount></SysLoyalCounter>", count.getKey() + " " + count.getValue());
    }

    @Test
    void remapIds() throws Exception {
        DataMap mix = map("RuleType", "ProductMix", "ProductMix", list(map("ProductId", 1), map("ProductId", 2)));
        DataMap group = map("RuleType", "ProductGroup", "ProductGroup", list(map("ProductId", 1)));
        // Maps product 1 to 100 and every other product to -1.
        ProductIndexMap products = id -> id == 1 ? 100 : -1;
        PointsRuleConverter.remapProductIds(mix, IDS, products);
        PointsRuleConverter.remapProductIds(group, IDS, products);
        assertEquals(100, ((DataMap) mix.getList("ProductMix").get(0)).getInt("ProductId"));
        // Product 2 maps to -1 and keeps its old id.
        assertEquals(2, ((DataMap) mix.getList("ProductMix").get(1)).getInt("ProductId"));
        assertEquals(100, ((DataMap) group.getList("ProductGroup").get(0)).getInt("ProductId"));

        DataMap proportional = map("RuleType", "ProportionalValue", "ExcludedAsort", list(map("Param1", 4, "AsortNazwa", "Napoje"),
                map("Param1", 5, "AsortNazwa", "Chleb"), map("Param1", 6, "AsortNazwa", "Inne")));
        // Asort 4 is mapped by id to 40, Chleb is mapped by name to 50, and asort 6 matches
        // neither and keeps its id.
        PointsRuleConverter.remapAsortIds(proportional, IDS, new AsortIndexMap() {
            public int mapAsort(int asortId) { return asortId == 4 ? 40 : -1; }
            public int mapAsortByName(String name) { return name.equals("Chleb") ? 50 : -1; }
        });
        DataList excluded = proportional.getList("ExcludedAsort");
        assertEquals("40 50 6", ((DataMap) excluded.get(0)).getInt("Param1") + " " + ((DataMap) excluded.get(1)).getInt("Param1")
                + " " + ((DataMap) excluded.get(2)).getInt("Param1"));
    }

    @Test
    void reserveText() {
        // parseMoney reads the middle field, and an empty field gives 0.
        assertEquals("12.5", PointsRuleConverter.parseMoney("x;12.5;7").toString());
        assertEquals("0", PointsRuleConverter.parseMoney("a;;b").toString());
        Money fifteen = MoneyFormat.valueOf(15);
        // replaceFirstInvalid writes the amount with four decimals into the middle field. Empty
        // text yields just the amount, a single field gets the amount appended, and an empty
        // middle field is filled.
        assertEquals("x;15.0000;7", PointsRuleConverter.replaceFirstInvalid("x;12.5;7", fifteen));
        assertEquals("15.0000", PointsRuleConverter.replaceFirstInvalid("", fifteen));
        assertEquals("x;15.0000", PointsRuleConverter.replaceFirstInvalid("x", fifteen));
        assertEquals("a;15.0000;12.5", PointsRuleConverter.replaceFirstInvalid("a;;12.5", fifteen));
    }
}
