/*
 * Checks how PageLayout splits table rows into pages. Each test feeds a fixed table model and row
 * source into a 500 by 100 page, then inspects the cell types, positions and row indexes on each
 * page. One test covers scaling, header and footer placement and the page count. The other covers
 * a line wider than the table, which wraps onto a continuation band that repeats the marked
 * column.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PageLayoutTest {

    /** A print-form element as the caller's form designer would hand it in. */
    static final class El implements TableElement {
        final ElementType type;
        final int width;
        final int height;
        final boolean repeated;
        final TableElement[] children;

        El(ElementType type, int width, int height, boolean repeated, TableElement... children) {
            this.type = type;
            this.width = width;
            this.height = height;
            this.repeated = repeated;
            this.children = children;
        }

        public ElementType getType() { return type; }
        public String getDataSource() { return "S"; }
        public int getHeight() { return height; }
        public int getWidth() { return width; }
        public TableElement[] getChildren() { return children; }
        public boolean isRepeated() { return repeated; }
    }

    /**
     * Builds a layout over a 500 by 100 page in which every source has the given row count, one
     * iteration and is visible. The fit flag is passed through as the last argument.
     */
    static PageLayout layout(int tableWidth, int rows, boolean fit, TableElement... elements) {
        TableModel model = new TableModel() {
            public int getWidth() { return tableWidth; }
            public TableElement[] getElements() { return elements; }
            public String[] getSources() { return new String[] {"S"}; }
        };
        RowSource source = new RowSource() {
            public int getRowCount(String s) { return rows; }
            public int getIterationCount(String s) { return 1; }
            public boolean isVisible(String s) { return true; }
        };
        return new PageLayout(model, source, new Dimension(500, 100), 1, false, fit);
    }

    /**
     * Lists the element type of each cell on a page in order, so a whole page can be compared at
     * once.
     */
    static List<Object> types(Page page) {
        List<Object> types = new ArrayList<>();
        for (Object cell : page.cells) {
            types.add(((Page.Cell) cell).element.getType());
        }
        return types;
    }

    @Test
    void rowsSplitIntoPagesWithFooterOnEachAndHeaderRepeated() throws Exception {
        El header = new El(ElementType.TableHeader, -1, 20, false);
        El line = new El(ElementType.TableLine, -1, 20, false);
        El footer = new El(ElementType.PageFooter, -1, 20, false);
        // Scale 500/1000 = 0.5: every band is 10 high; a page of 100 takes the header, 8 rows and the footer.
        PageLayout pl = layout(1000, 12, true, header, line, footer);
        // At scale 0.5, 15 gives 7.5, which comes out as 7.
        assertEquals(7, pl.scaleValue(15));
        assertEquals(2, pl.getPageCount());
        Page first = pl.getPage(0);
        Page second = pl.getPage(1);
        List<Object> expected = new ArrayList<>();
        expected.add(ElementType.TableHeader);
        for (int i = 0; i < 8; i++) expected.add(ElementType.TableLine);
        expected.add(ElementType.PageFooter);
        assertEquals(expected, types(first));
        // The footer, the tenth cell, sits at y 90, so it ends at the bottom of the 100-high page.
        assertEquals(90, ((Page.Cell) first.cells.get(9)).y);
        // Dropping four line entries leaves the header, four lines and the footer, since the 12
        // rows are 8 on the first page and 4 on the second.
        expected.subList(5, 9).clear();
        assertEquals(expected, types(second));
        // Row indexes carry on across pages, so the second page starts at zero-based row 8.
        assertEquals(8, ((Page.Cell) second.cells.get(1)).row);
        assertEquals(2, second.pageNumber);
        assertEquals(2, pl.getLastPageNumber());
        // Asking for a page past the last one throws NoSuchFieldException.
        assertThrows(NoSuchFieldException.class, () -> pl.getPage(2));

        // Unscaled (height 20) a page holds only 3 rows: 12 rows need 4 pages.
        assertEquals(4, layout(1000, 12, false, header, line, footer).getPageCount());
    }

    @Test
    void wideLineWrapsOntoContinuationBandWithRepeatedColumn() throws Exception {
        // The repeated name column is 100 wide and each of a, b and c is 200 wide, 700 in all
        // against a table width of 500.
        El name = new El(ElementType.TableLine, 100, 10, true);
        El a = new El(ElementType.TableLine, 200, 10, false);
        El b = new El(ElementType.TableLine, 200, 10, false);
        El c = new El(ElementType.TableLine, 200, 10, false);
        PageLayout pl = layout(500, 1, false, new El(ElementType.TableLine, 0, 10, false, name, a, b, c));
        // name, a and b fill the 500 width exactly, so c moves to a second page.
        assertEquals(2, pl.getPageCount());
        Page band = pl.getPage(1);
        assertEquals(3, pl.getPage(0).cells.size());
        assertSame(name, ((Page.Cell) band.cells.get(0)).element);
        assertSame(c, ((Page.Cell) band.cells.get(1)).element);
        // c is placed at x 100, right after the repeated name column.
        assertEquals(100, ((Page.Cell) band.cells.get(1)).x);
    }
}
