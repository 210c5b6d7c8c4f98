package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.HashMap;

import unnamed.DataMap;
import unnamed.DbRecord;
import unnamed.DbRowTemplate;

/**
 * Adapter wiersza tabeli PosConfigParam.
 */
public class PosConfigParam extends DbRecord implements Cloneable {

  private String[] timestampColumns = new String[] { "LastUpdate" };
  private String[] keyColumns = new String[] { "ParamGroup", "ParamName", "Ordinal" };

  private String groupName = "Config";

  /**
   * Utworzenie tablicy stringów podzielonych na fragmenty o długości co najwyżej chunkLength znaków.
   * 
   * @param str
   *          wartość, którą należy podzielić
   * @param chunkLength
   *          maksymalna długość fragmentu
   * @return tablica String[]
   */
  public static String[] splitIntoChunks(String str, int chunkLength) {
    BigDecimal length = BigDecimal.valueOf(str.length());
    BigDecimal maxLength = BigDecimal.valueOf(chunkLength);
    BigDecimal[] divided = length.divideAndRemainder(maxLength);
    int chunks = divided[0].intValue();
    if (divided[1].intValue() != 0) {
      chunks = chunks + 1;
    }
    String[] blocks = new String[chunks];
    for (int i = 0; i < blocks.length; i++) {
      int beginOfIndex = chunkLength * i;
      int endOfIndex = chunkLength * i + chunkLength;
      // The last chunk is clipped to the string end, so it may be shorter than chunkLength.
      if (endOfIndex > str.length()) {
        endOfIndex = str.length();
      }
      if (beginOfIndex > str.length()) {
        beginOfIndex = str.length();
      }
      blocks[i] = str.substring(beginOfIndex, endOfIndex);
    }
    return blocks;
  }

  /**
   * Konstruktor
   */
  public PosConfigParam() {
    super();
    populateColumns(new DbRowTemplate());
  }

  /**
   * The columns map is recreated here, so any columns set before are dropped; finishColumns must
   * stay last.
   */
  private void populateColumns(DataMap init) {
    columns = new HashMap();
    addTextColumn("ParamGroup", init);
    addTextColumn("ParamName", init);
    addIntColumn("Ordinal", init);
    addTextColumn("ParamValue", init);
    addTimestampColumn("LastUpdate", init);
    super.finishColumns();
  }

  /**
   * The copy starts from a fresh row with its own column definitions and then takes this row's
   * values.
   */
  @Override
  public Object clone() {
    PosConfigParam c = new PosConfigParam();
    super.copyTo(c.columns);
    return c;
  };

}
