/*
 * Splits a table model into printed pages. It fixes a scale factor and the greatest number of
 * lines any element wraps into across the page width. Then, pagesInSetCount times for every
 * source, it walks the elements, placing each on the current page and opening a new page when it
 * does not fit. The running header, page footer and table header sit in fields and are placed
 * again on each continuation page. All pages, line pages included, go into one list.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.util.LinkedList;

/**
 * Wykorzystywane przez komponent {@code Page} do przechowywania informacji o
 * podziale formatki na strony.
 */
final class PageLayout {

	/**
	 * Each page followed by its extra line pages, in creation order; with lineCount 3 every page
	 * takes three entries.
	 */
	private final LinkedList pages = new LinkedList();
	private final int lineCount;
	private final Decimal scale;
	private final boolean splitRows;
	
	/**
	 * Numbering restarts at 1 for each walk, so this ends as the last page number of the final
	 * source.
	 */
	private int lastPageNumber = 0;
	private TableElement notFirstPageHeader = null;
	private TableElement pageFooter = null;
	/**
	 * Set at a TableHeader and cleared at a TableFooter, so continuation pages repeat the header
	 * only within a table.
	 */
	private TableElement tableHeader = null;

	PageLayout(TableModel tableModel,
			RowSource rowSource, Dimension imageableArea,
			int pagesInSetCount,
			boolean splitRows,
			boolean fitToPrintArea) {
		Decimal pageWidth = MoneyFormat.valueOf(imageableArea.width);
		Decimal tableWidth = MoneyFormat.valueOf(tableModel.getWidth());

		// Assigned before computeLineCount because scaleValue reads it; without fitting the factor
		// is one.
		this.scale = fitToPrintArea ? pageWidth.divide(tableWidth, 4) : MoneyFormat.ONE;
		this.splitRows = splitRows;

		this.lineCount = computeLineCount(tableModel, rowSource, imageableArea);
		// If a type occurs twice the last element wins. Both types are skipped in the main walk
		// and placed by the helper methods.
		for (TableElement e : tableModel.getElements()) {
			if (e.getType() == ElementType.NotFirstPageHeader) {
				notFirstPageHeader = e;
			} else
			if (e.getType() == ElementType.PageFooter) {
				pageFooter = e;
			}
		}

		for (int pageInSetNumber = 0; pageInSetNumber < pagesInSetCount; pageInSetNumber++) {
			for (int sourceNumber = 0; sourceNumber < tableModel.getSources().length; sourceNumber++) {
				Page page = newPage(
						imageableArea,
						rowSource,
						1,
						tableModel.getSources()[sourceNumber],
						this.splitRows, this.lineCount);
				for (TableElement element : tableModel.getElements()) {
					if (element.getType() == ElementType.NotFirstPageHeader
							|| element.getType() == ElementType.PageFooter) {
						continue;
					}

					if (element.getType() == ElementType.TableHeader) {
						tableHeader = element;
					}
					if (element.getType() == ElementType.TableFooter) {
						tableHeader = null;
					}

					int currentCount;
					// A TableLine is placed once per row of its source; any other element once, or
					// not at all when its source has no rows.
					if (element.getType() == ElementType.TableLine) {
						currentCount = rowSource.getRowCount(element.getDataSource());
					} else {
						currentCount = rowSource.getRowCount(element.getDataSource()) == 0 ?
								0 : 1;
					}

					for (int i = 0; i < currentCount; i++) {
						page = addElement(page, element, i, rowSource);
					}
				}
				placePageFooter(page, rowSource);
				lastPageNumber = page.pageNumber;
			}
		}
	}

	private Page newPage(Dimension imageableArea, RowSource rowSource, int pageNumber, String source, boolean splitRows, int lineCount) {
		Page page = new Page(imageableArea, this, rowSource, pageNumber, 0, source, splitRows);
		pages.add(page);
		for (int n = 0; n < lineCount - 1; n++) {
			Page nextLine = new Page(imageableArea, this, rowSource, pageNumber, n + 1, source, splitRows);
			page.addLine(nextLine);
			pages.add(nextLine);
		}
		return page;
	}

	private Page addElement(Page lastPage, TableElement element, int rowNumber, RowSource rowSource) {
		Page currentPage = lastPage;
		int height = scaleValue(element.getHeight());
		// Room for the page footer is kept, so an element 40 high with a footer 20 high needs 60
		// free.
		if (currentPage.fits(height + (pageFooter == null ? 0 :
					scaleValue(pageFooter.getHeight())))) {
			currentPage.place(element, rowNumber, rowSource);
		} else {
			// The footer closes the full page. The next one, numbered one higher for the same
			// source, gets the running header and the table header before the element.
			placePageFooter(currentPage, rowSource);
			currentPage = newPage(currentPage.imageableArea,
					rowSource, currentPage.pageNumber + 1, currentPage.source,
					splitRows, lineCount);
			placeNotFirstPageHeader(currentPage, rowSource);
			placeTableHeader(currentPage, rowSource);
			if (currentPage.fits(height)) {
				currentPage.place(element, rowNumber, rowSource);
			}
		}
		return currentPage;
	}

	private void placeNotFirstPageHeader(Page currentPage, RowSource rowSource) {
		if (notFirstPageHeader != null) {
			currentPage.place(notFirstPageHeader, 0, rowSource);
		}
	}

	private void placeTableHeader(Page currentPage, RowSource rowSource) {
		if (tableHeader != null) {
			currentPage.place(tableHeader, 0, rowSource);
		}
	}

	private void placePageFooter(Page currentPage, RowSource rowSource) {
		if (pageFooter != null) {
			currentPage.place(pageFooter, 0, rowSource);
		}
	}

	/**
	 * Lays visible children side by side, starting from the container width, or the full width
	 * when that is negative. A new line starts when the sum would reach the page width, and it
	 * begins with the width of the last repeated child seen. Example: width 500, container 100,
	 * children 200, 150, 100 give 300, then 450, then 550, so 2 lines.
	 */
	private int computeLineCount(TableModel tableModel, RowSource rowSource, Dimension imageableArea) {
		int maxLineCount = 1;
		for (TableElement container : tableModel.getElements()) {
			int lineCount = 1;
			TableElement repeated = null;
			int containerWidth = scaleValue(container.getWidth()) < 0 ?
				imageableArea.width : scaleValue(container.getWidth());
			if (container.getChildren().length > 0) {
				int iterationCount = rowSource.getIterationCount(container.getDataSource());
				for (int iterationNumber = 0; iterationNumber < iterationCount; iterationNumber++) {
					for (TableElement element : container.getChildren()) {
						if (element.isRepeated()) {
							repeated = element;
						} else if (rowSource.isVisible(element.getDataSource())) {
							if (containerWidth + scaleValue(element.getWidth()) < imageableArea.width) {
								containerWidth += scaleValue(element.getWidth());
							} else {
								lineCount++;
								containerWidth =
									(repeated == null ? 0 : scaleValue(repeated.getWidth()))
									+ scaleValue(element.getWidth());
							}
						}
					}
				}
			}
			maxLineCount = lineCount > maxLineCount ? lineCount : maxLineCount;
		}
		return maxLineCount;
	}

	int scaleValue(int v) {
		return MoneyFormat.valueOf(v).multiply(scale).intValue();
	}

	Point scalePoint(Point point) {
		return new Point(scaleValue(point.x), scaleValue(point.y));
	}

	Dimension scaleDimension(Dimension dimension) {
		return new Dimension(scaleValue(dimension.width), scaleValue(dimension.height));
	}

	int getPageCount() {
		return pages.size();
	}

	int getLastPageNumber() {
		return lastPageNumber;
	}

	Page getPage(int index) throws NoSuchFieldException {
		// An index at or past the end throws NoSuchFieldException; a negative one reaches
		// LinkedList.get, which throws IndexOutOfBoundsException.
		if (pages.size() <= index) {
			throw new NoSuchFieldException("Brak strony o podanym numerze");
		}
		return (Page)pages.get(index);
	}
}
