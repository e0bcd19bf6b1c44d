package filter;

/**
 * The "start from" point of an account statement: the date and time of the row marked as the
 * start, and the SQL condition that keeps the rows from there on.
 */
public class DateFilter {
    public String time;
    public String date;
    public String whereClause;

    public DateFilter(String time, String date, String whereClause) {
        this.time = time;
        this.date = date;
        this.whereClause = whereClause;
    }
}
