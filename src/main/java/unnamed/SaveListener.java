/*
 * Handles the Zapisz button. It saves all settings, then passes the barcode format, prefix and
 * check-digit flag to the scan listener, and then sets the receipt active time on the data
 * handler's controller. A ConfigException from saving skips both later steps and shows an error
 * message.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.bizerbabs800.main.AppContext;
import pl.com.galnolix.bizerbabs800.main.BarcodeType;

class SaveListener implements ActionListener {
    final ConnectionSettingsPanel owner;

    SaveListener(ConnectionSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            this.owner.saveSettings();
            if (this.owner.m_scanListener != null) {
                // The prefix is read back from the settings store, not from the field, so a
                // wrong-length entry passes the previously stored value. Index 0 of checkDigitBox
                // is TAK, which gives true.
                String prefix = this.owner.getEan8Prefix();
                BarcodeType barcodeType = BarcodeType.EAN8;
                if (this.owner.ean13Radio.isSelected()) {
                    barcodeType = BarcodeType.EAN13;
                    prefix = this.owner.getEan13Prefix();
                }
                this.owner.m_scanListener.onScan(barcodeType, prefix, this.owner.checkDigitBox.getSelectedIndex() == 0);
            }
            AppContext.getDataHandler().getController().setActiveTime(((Integer) this.owner.receiptTimeSpinner.getValue()).intValue());
        } catch (ConfigException configException) {
            this.owner.showMessage("Błąd przy zapisie konfiguracji", true);
        }
    }
}
