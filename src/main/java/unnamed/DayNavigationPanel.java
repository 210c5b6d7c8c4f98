/*
 * Shows one day's records in a sortable table, with buttons that step by a day or a week and one
 * action button defined by the provider. The constructor takes the service from the provider and
 * builds the column layout and fonts. buildUi then assembles the component tree through lazily
 * cached create methods and loads today's records. showDate loads a day: it asks the service for
 * that day's range, then updates currentDay, the two day labels and the row selection. Button,
 * mouse and key listeners are each given the panel and call back into it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Shows one day of records in a table with day/week navigation and action/exit buttons; the
 * provider supplies service, action label and row opening.
 */
public class DayNavigationPanel extends JPanel {
    /**
     * Supplies the data service, the action button's label and the handling of an opened row.
     */
    private final DayProvider provider;
    /**
     * Frame hidden by the exit button, set through setOwnerFrame; while it is null, exit does
     * nothing.
     */
    JFrame ownerFrame;

    private final boolean showBorders;
    private final int gap;
    /**
     * Indexed by getDayOfWeek() - 1 in showDate, so the day-of-week value must lie in 1..7, and
     * value 1 maps to the first name.
     */
    private final String[] dayNames = { "poniedziałek", "wtorek", "środa", "czwartek",
                                  "piątek", "sobota", "niedziela" };

    /**
     * Day whose records are shown; showDate assigns it only after loadRecords has returned.
     */
    CalendarDate currentDay;
    /**
     * Taken once from the provider in the constructor; every load in showDate goes through it.
     */
    DataService service;
    /**
     * Built from the constructor's column arrays and kept while the table model, which is given
     * this panel, is created.
     */
    ReportLayout columnLayout;
    private Font baseFont =  null;
    private Font tableFont =  null;
    private Font headerFont =  null;

    private JPanel mainPanel = null;
    private JPanel bottomPanel = null;
    private JButton exitButton = null;
    private JButton actionButton = null;
    private JButton nextDayButton = null;
    private JButton prevDayButton = null;
    private JButton nextWeekButton = null;
    private JButton prevWeekButton = null;
    private JPanel navPanel = null;
    private JPanel datePanel = null;
    private JLabel dayNameLabel = null;
    private JLabel dateLabel = null;
    private JPanel datePanelWrapper = null;
    private ResultTable table = null;
    private JScrollPane scrollPane = null;


    /**
     * buildUi loads today through showDate, which calls service.loadRecords, so the service must
     * be taken from the provider before buildUi runs.
     */
    public DayNavigationPanel(String[] columnNames, String[] fieldNames,
                              int[] columnWidths, int[] columnAlignments, 
                              DayProvider provider, boolean showBorders) {

       this.currentDay = DateFormats.today();
       this.provider = provider;
       this.showBorders = false;
       this.gap = 5;

       // columnLayout and the fonts must exist before buildUi, which creates the table from them.
       service = this.provider.getService();
       columnLayout = new ReportLayout(this, columnNames, fieldNames, columnWidths, columnAlignments);
       baseFont = new JLabel().getFont();
       tableFont = new JLabel().getFont();
       headerFont = new JTextField().getFont();
       buildUi();
       // selectRow only scrolls to the row and moves the anchor and lead; the selection itself
       // comes from showDate, which adds row 0 when there are rows.
       if (table.getRowCount() > 0) selectRow(0);
       table.requestFocusInWindow();
    }

    /**
     * Does nothing when no row is selected; otherwise hands the view row index to the provider.
     */
    final void openSelectedRow() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) return;
        provider.openRow(selectedRow);
    }

    // loads the records from 00:00 to 23:59 of the given day
    void showDate(CalendarDate day) {
        try {
            // Range is 00:00 to 23:59 of the day, both included; the scale stamps whole minutes, so
            // every record of the day is inside it.
            CalendarDate fromDate = DateFormats.buildDate(day.getYear(), day.getMonth(), day.getDay(), 0, 0);
            CalendarDate toDate = DateFormats.buildDate(day.getYear(), day.getMonth(), day.getDay(), 23, 59);
            // An empty QueryFilter is passed, so the day range is the only restriction; each call
            // creates a new DayLoadCallback.
            service.loadRecords(fromDate, toDate, new QueryFilter(), null, null,
                                new DayLoadCallback(this));
            currentDay = day;
            table.revalidate();
            // With SINGLE_SELECTION set in createTable, adding row 0 replaces any earlier
            // selection; a day without rows keeps whatever selection state the table has.
            if (table.getRowCount() > 0) 
                table.addRowSelectionInterval(0,0);
            // currentDay is the day just loaded at this point, so these texts replace the
            // placeholders from createDatePanel on the first load.
            dayNameLabel.setText(dayNames[currentDay.getDayOfWeek() - 1]);            
            dateLabel.setText(currentDay.format("yyyy-MM-dd"));
        } catch (Exception e) {
            // The previous day stays shown; the user is told that the day could not be read.
            JOptionPane.showMessageDialog(this, "Błąd odczytu danych: " + e.getMessage());
        }
        // Runs after both success and failure, so the panel is redrawn either way.
        repaint();
    }

    public void setOwnerFrame(JFrame frame) {
         ownerFrame = frame;
    }

    /**
     * createMainPanel must run before showDate, because it creates the table and the day labels
     * that showDate fills. The create methods return cached instances, so the border calls
     * decorate the panels already added rather than building new ones.
     */
    public void buildUi() {
        add(createMainPanel());
        showDate(DateFormats.today());
        if (showBorders) {
            setTitledBorder(createMainPanel(), "panMain");
            setTitledBorder(createBottomPanel(), "panBtns");
            setTitledBorder(createNavPanel(), "panDateBtns");
        }
    }

    private void setTitledBorder(JPanel panel, String title) {
        panel.setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Each create method builds its component on the first call and returns the same instance
     * afterwards. The table goes in the centre, navigation on the right and the buttons below.
     */
    private JPanel createMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(createScrollPane(), BorderLayout.CENTER);
            mainPanel.add(createNavPanel(), BorderLayout.EAST);
            mainPanel.add(createBottomPanel(), BorderLayout.SOUTH);
        }
        return mainPanel;
    }

    private JPanel createBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new JPanel(new FlowLayout());
            bottomPanel.add(createActionButton());
            bottomPanel.add(createExitButton());
        }
        return bottomPanel;
    }

    private JButton createExitButton() {
        if(exitButton == null) {
          exitButton = new JButton();
          exitButton.setText("Wyjście");
          exitButton.addActionListener(new CloseButtonListener(this));
        }
        return exitButton;
    }

    /**
     * The label is read from the provider once, when the button is built; ActionForwarder is given
     * the panel so it can act on the press.
     */
    private JButton createActionButton() {
        if(actionButton == null) {
            actionButton = new JButton();
            actionButton.setText(provider.getActionLabel());
            actionButton.addActionListener(new ActionForwarder(this));
        }
        return actionButton;
    }

    private JButton createNextDayButton() {
        if(nextDayButton == null) {
          nextDayButton = new JButton();
          nextDayButton.setText("Nast. dzień");
          nextDayButton.addActionListener(new NextDayListener(this));
        }
        return nextDayButton;
    }

    private JButton createPrevDayButton() {
        if(prevDayButton == null) {
          prevDayButton = new JButton();
          prevDayButton.setText("Poprz. dzień");
          prevDayButton.addActionListener(new PrevDayListener(this));
        }
        return prevDayButton;
    }

    private JButton createNextWeekButton() {
        if(nextWeekButton == null) {
         nextWeekButton = new JButton();
         nextWeekButton.setText("Nast. tydzień");
         nextWeekButton.addActionListener(new NextWeekListener(this));
        }
        return nextWeekButton;
    }

    private JButton createPrevWeekButton() {
        if(prevWeekButton == null) {
         prevWeekButton = new JButton();
         prevWeekButton.setText("Poprz. tydzień");
         prevWeekButton.addActionListener(new PrevWeekListener(this));
        }
        return prevWeekButton;
    }

    /**
     * Stacks the five components in one column: week back, day back, the date box, day forward,
     * week forward. makeGrid receives the live component count, so the grid stays sized if a
     * component is added here.
     */
    private JPanel createNavPanel() {
        if (navPanel == null) {
            navPanel = new JPanel (new SpringLayout());
            navPanel.add(createPrevWeekButton());
            navPanel.add(createPrevDayButton());
            navPanel.add(createDateWrapper());
            navPanel.add(createNextDayButton());
            navPanel.add(createNextWeekButton());
            LayoutUtil.makeGrid(navPanel, navPanel.getComponentCount(),1,5,5,5,5);

        }
        return navPanel;
    }

    private JPanel createDatePanel() {
        if (datePanel == null) {
            datePanel = new JPanel(new SpringLayout());
            // Both labels use a bold variant of the default label font, at its default size.
            Font labelFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize());
            JPanel dayPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            // The initial texts are placeholders only; showDate overwrites both from currentDay.
            dayNameLabel = new JLabel("poniedziałek",SwingConstants.CENTER);
            dayNameLabel.setFont(labelFont);
            dayPanel.add(dayNameLabel);

            JPanel dateLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            dateLabel = new JLabel("2008.01.30", SwingConstants.CENTER);
            dateLabel.setFont(labelFont);
            dateLabelPanel.add(dateLabel);

            datePanel.add(dayPanel);
            datePanel.add(dateLabelPanel);
            LayoutUtil.makeGrid(datePanel, datePanel.getComponentCount(),1,5,5,5,5);
            datePanel.setBorder(BorderFactory.createTitledBorder(""));
        }
        return datePanel;
    }

    private JPanel createDateWrapper() {
        if (datePanelWrapper == null) {
            datePanelWrapper = new JPanel(new BorderLayout());
            datePanelWrapper.add(createDatePanel(), BorderLayout.CENTER);
        }
        return datePanelWrapper;
    }

    /**
     * The ResultTable is built once from a ReportTableModel, which is given this panel.
     */
    private ResultTable createTable() {
        if (table == null) {
            ReportTableModel model = new ReportTableModel(this);

            table = new ResultTable(model, (JTable.AUTO_RESIZE_OFF));
            table.setSortingEnabled(true);
            table.setFont(tableFont);
            // Rows are the font size plus 6 pixels tall. With a 12-point font that is 18 pixels,
            // and the viewport below asks for 10 rows, which is 180 pixels.
            table.setRowHeight(tableFont.getSize() + 6);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

           table.getTableHeader().setFont(headerFont);

            // The preferred viewport width is the sum of the model's column widths;
            // AUTO_RESIZE_OFF keeps each column at the width set below.
            int totalWidth = 0;
            for (int i = 0; i < model.getColumnCount(); i++)
               totalWidth += model.getColumnWidth(i);
            table.setPreferredScrollableViewportSize(new Dimension(totalWidth, table.getRowHeight()*10));

           (table.getTableHeader()).setReorderingAllowed(false);

            // Column reordering is off, so view column i stays model column i when its renderer
            // and width are set here.
            for (int i = 0; i < model.getColumnCount(); i++) {
               table.getColumnModel().getColumn(i).setCellRenderer(new AlignmentCellRenderer(model.getColumnAlignment(i)));
               table.getColumnModel().getColumn(i).setResizable(true);
               table.getColumnModel().getColumn(i).setPreferredWidth(model.getColumnWidth(i));
            }

            // The mouse and key listeners are given the panel so they can call back into it.
            table.addMouseListener(new TableMouseListener(this));
            table.addKeyListener(new KeyCommandListener(this));

        }
        return table;
    }

    /**
     * Scrolls the row at index into view and moves the anchor and lead to it, without changing
     * which rows are selected.
     */
    private void selectRow(int index) {
        table.scrollRectToVisible(table.getCellRect(index, 0, true));
        table.getSelectionModel().setAnchorSelectionIndex(index);
        table.getSelectionModel().setLeadSelectionIndex(index);
    }

    private JScrollPane createScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(createTable());
            // The vertical bar is always shown and is enlarged by gap in both directions; for
            // example, a 17-pixel-wide bar becomes 22 pixels wide.
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            Dimension dim = scrollPane.getVerticalScrollBar().getPreferredSize();
            scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(dim.width + gap , dim.height + gap));
        }
        return scrollPane;
    }
}
