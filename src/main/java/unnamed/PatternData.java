package unnamed;

/**
 * Values used by PatternFormatter to replace backslash tokens in a pattern; a null getter leaves
 * its token in place.
 */
public interface PatternData {

    /**Ustawia numer. Wstawiany w miejsce tokena "\N" (z opcjonalną liczbą cyfr dopełnienia zerami).
     * Token "\C" również zostanie zastąpiony tą wartością, jeśli {@code getCentury} zwraca null.
     */
    void setNumber(int number);
    /**
     * Null until setNumber is called.
     */
    Integer getNumber();
    /**@return Wartość wstawiana w miejsce tokena "\C".*/
    Integer getCentury();
    /**Ustawia długość. Wstawiana w miejsce tokena "\L" (z opcjonalną liczbą cyfr dopełnienia zerami).*/
    void setLength(int length);
    Integer getLength();
    /**Ustawia datę. Wstawiana w miejsce tokenów "\R" (rok), "\r" (rok dwucyfrowy), "\M" (miesiąc), "\D" (dzień).*/
    void setDate(CalendarDate date);
    /**
     * Null means the date tokens are left unreplaced.
     */
    CalendarDate getDate();
    /**Ustawia numer porządkowy. Wstawiany w miejsce tokena "\k" (z opcjonalną liczbą cyfr dopełnienia zerami).*/
    void setOrdinal(Integer ordinal);
    /**
     * Null removes an optional "\k" token but leaves a digit-qualified one unreplaced.
     */
    Integer getOrdinal();
    /**Ustawia numer strony. Wstawiany w miejsce tokena "\P" (z opcjonalną liczbą cyfr dopełnienia zerami).*/
    void setPage(int page);
    Integer getPage();
    /**Wartość wstawiana w miejsce tokena "\S" (z opcjonalną liczbą cyfr dopełnienia zerami).*/
    void setSpan(int span);
    Integer getSpan();
    /**Ustawia ciąg separatora wstawiany w miejsce tokena "\B".*/
    void setSeparator(String separator);
    /**@return Ciąg tekstowy separatora ustawiony za pomocą wywołania setSeparator.*/
    String getSeparator();
    /**@return Tekst wstawiany w miejsce tokena "\K", dopełniony z lewej zerami.*/
    String getText();
    /**@return Tekst zastępujący cały wynik, gdy wzorzec zawiera "\Z", lub pusty tekst, jeśli nie został ustawiony.*/
    String getSuffix();

}
