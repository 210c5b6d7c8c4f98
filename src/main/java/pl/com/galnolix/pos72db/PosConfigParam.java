package pl.com.galnolix.pos72db;

import java.util.HashMap;

import unnamed.DataMap;
import unnamed.DbRecord;
import unnamed.DbRowTemplate;
import unnamed.MoneyFormat;
import unnamed.MoneyPart;

/**
 * Adapter wiersza tabeli PosConfigParam.
 */
public class PosConfigParam extends DbRecord implements Cloneable {

  private String[] timestampColumns = new String[] { "LastUpdate" };
  private String[] keyColumns = new String[] { "ParamGroup", "ParamName", "Ordinal" };

  private String groupName = "Config";

  /**
   * Utworzenie tablicy stringów podzielonych na fragmenty o długości co najwyżej strLength znaków.
   * 
   * @param str
   *          wartość, którą należy podzielić
   * @param strLength
   *          maksymalna długość fragmentu
   * @return tablica String[]
   */
  public static String[] splitIntoChunks(String str, int strLength) {
    MoneyFormat fmStr = MoneyFormat.of(str.length());
    MoneyFormat fmLen = MoneyFormat.of(strLength);
    MoneyPart[] divided = fmStr.divideAndRemainder(fmLen);
    int chunks = divided[0].toInt();
    if (divided[1].toInt() != 0) {
      chunks = chunks + 1;
    }
    String[] blocks = new String[chunks];
    for (int i = 0; i < blocks.length; i++) {
      int beginOfIndex = strLength * i;
      int endOfIndex = strLength * i + strLength;
      // The last chunk is clipped to the string end, so it may be shorter than strLength.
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
  private void populateColumns(DataMap rowMeta) {
    columns = new HashMap();
    addTextColumn("ParamGroup", rowMeta);
    addTextColumn("ParamName", rowMeta);
    addIntColumn("Ordinal", rowMeta);
    addTextColumn("ParamValue", rowMeta);
    addTimestampColumn("LastUpdate", rowMeta);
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
