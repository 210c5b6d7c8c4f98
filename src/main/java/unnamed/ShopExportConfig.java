/*
 * Reads and writes one per-shop boolean, IsFullNextExport in the ExportConfig section, through a
 * ConfigStore built for one shop id and the caller's connection. readExportConfig returns it as a
 * one-entry map that callers merge into shop data. writeExportConfig stores it only when the
 * incoming map carries that key.
 */
package unnamed;

@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
class ShopExportConfig {
	ConfigStore config = null;

	ShopExportConfig(DbValue shopId, IdMapper mapper,
                         DbConnection transaction) {
            this.config = new ConfigStore(shopId,
                    mapper, transaction, "ShopConfig", "ShopId");
	}

     final DataMap readExportConfig() {
      boolean fullNextExport = false;
  try {
   fullNextExport = this.config.getBoolean(
           "ExportConfig",
           "IsFullNextExport");
  } catch (DataAccessException ex) {
   // A failed read resets the stored flag to false and ignores any failure of that reset, so the
   // method reports false.
   ex.printStackTrace();
   try {
    this.config.setBoolean("ExportConfig", "IsFullNextExport", false);
   } catch (DataAccessException | ParseException2 | TransactionOpenException ex1) {
   }
  } catch (ParseException2 ex) {
   ex.printStackTrace();
  }

  DbRowTemplate map = new DbRowTemplate();
  try {
   map.param("IsFullNextExport", fullNextExport);
  } catch (NumberFormatException ex) {
   ex.printStackTrace();
  }
  return map;
 }

 final void writeExportConfig(DataMap shop) throws DataAccessException, ParseException2, TransactionOpenException {
  if (shop.contains("IsFullNextExport")) {
   this.config.setBoolean("ExportConfig",
           "IsFullNextExport",
           shop.getBoolean("IsFullNextExport").booleanValue());
  }
 }
}
