/*
 * Tests DBQueryClient.getResults and Result on the seeded order tables: key-based paging forward
 * and backward, filtered queries, refused queries, HTML output and BLOB masking. One client and
 * one context serve every test. Paging works by flipping the action flag on the Query that a
 * Result returns and passing that same Query back, so the Query carries the page position
 * (hasPrevPage, getMaxPkValue) from call to call.
 */
package com.ibm.sterling.afc.services.provider.dbquery.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.services.provider.dbquery.DBQueryClient;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;

/** DBQueryClient.getResults and Result, against the order tables of sql/10_platform.sql (scripts/setup-services.sh loads them). */
class ResultTest {

    /**
     * Seed keys are this prefix plus two digits, so keys(1, 2) builds the prefix followed by 01
     * and by 02.
     */
    private static final String KEY = "2024010100000000000000";

    private final DBQueryClient client = DBQueryClient.getInstance();
    private final YCPContext ctx = new YCPContext("test", "test");

    /**
     * Five rows per page; action true asks for the next page and pagination is switched on.
     */
    private static Query paged(String sql) {
        Query q = new Query(sql, 5);
        q.setAction(true);
        q.setPagination(true);
        return q;
    }

    /**
     * Reuses the previous Query, so its stored position decides which page comes back: true moves
     * forward, false moves back.
     */
    private Result page(Result previous, boolean next) {
        previous.getQueryObject().setAction(next);
        return client.getResults(ctx, previous.getQueryObject());
    }

    /**
     * Drains the Result, so it can be read only once; values are trimmed before comparison.
     */
    private static List<String> firstColumn(Result r) {
        List<String> values = new ArrayList<String>();
        while (r.hasNextRow()) {
            values.add(r.nextRow().getValues().get(0).trim());
        }
        return values;
    }

    private static List<String> keys(int... suffixes) {
        List<String> keys = new ArrayList<String>();
        for (int s : suffixes) {
            keys.add(KEY + String.format("%02d", s));
        }
        return keys;
    }

    @Test
    void pagesForwardAndBackOnTheSameContextAndStartsAgainAfterTheLastPage() {
        // 12 headers in pages of 5 give 5, 5 and 2 rows. Stepping back from the third page gives
        // the second; two steps forward from there pass the end into an empty page with no max
        // key; the next step starts again at the first page.
        Result r = client.getResults(ctx, paged("select ORDER_HEADER_KEY, ORDER_NO from YFS_ORDER_HEADER"));
        assertEquals(keys(1, 2, 3, 4, 5), firstColumn(r));
        assertFalse(r.getQueryObject().hasPrevPage());
        r = page(r, true);
        assertEquals(keys(6, 7, 8, 9, 10), firstColumn(r));
        r = page(r, true);
        assertEquals(keys(11, 12), firstColumn(r));
        r = page(r, false);
        assertEquals(keys(6, 7, 8, 9, 10), firstColumn(r));
        r = page(r, true);
        r = page(r, true);
        assertEquals(0, r.getRowCount());
        assertNull(r.getQueryObject().getMaxPkValue());
        r = page(r, true);
        assertEquals(keys(1, 2, 3, 4, 5), firstColumn(r));
        assertFalse(r.getQueryObject().hasPrevPage());
        r = page(r, true);
        r = page(r, false);
        assertEquals(keys(1, 2, 3, 4, 5), firstColumn(r));
    }

    @Test
    void pagesAFilteredQueryOrderedByTheKey() {
        // Ordering by the key column is accepted, unlike ordering by another column; for DEFAULT
        // the pages are keys 1 to 5, then 9, 10 and 12.
        Result r = client.getResults(ctx, paged("select ORDER_HEADER_KEY, ENTERPRISE_KEY from YFS_ORDER_HEADER"
                + " where ENTERPRISE_KEY = 'DEFAULT' order by ORDER_HEADER_KEY"));
        assertEquals(keys(1, 2, 3, 4, 5), firstColumn(r));
        r = page(r, true);
        assertEquals(keys(9, 10, 12), firstColumn(r));

        // An OR filter still pages on the key: 7 matches split into 5 and 2.
        r = client.getResults(ctx, paged("select ORDER_HEADER_KEY from YFS_ORDER_HEADER where ENTERPRISE_KEY = 'MATRIX' or TOTAL_AMOUNT > 100"));
        assertEquals(keys(1, 3, 6, 7, 8), firstColumn(r));
        assertEquals(keys(9, 11), firstColumn(page(r, true)));

        // A subquery on another table is accepted; the 4 matching lines fit on one page.
        r = client.getResults(ctx, paged("select ORDER_LINE_KEY from YFS_ORDER_LINE where ORDER_HEADER_KEY in"
                + " (select ORDER_HEADER_KEY from YFS_ORDER_HEADER where ENTERPRISE_KEY = 'MATRIX')"));
        assertEquals(List.of("202401010000000000000108", "202401010000000000000109", "202401010000000000000110",
                "202401010000000000000113"), firstColumn(r));
    }

    @Test
    void aFailingPagedQueryTellsToRunItUnpagedWhichWorks() {
        String join = "select h.ORDER_NO, l.ITEM_ID from YFS_ORDER_HEADER h, YFS_ORDER_LINE l"
                + " where h.ORDER_HEADER_KEY = l.ORDER_HEADER_KEY";
        // Paging a two-table join fails, with Cause and Action attributes that tell the user to
        // turn pagination off.
        YFCException e = assertThrows(YFCException.class, () -> client.getResults(ctx, paged(join)));
        assertEquals("Query fails due to either Pagination clause or its syntactical errors.", e.getAttribute("Cause"));
        assertEquals("Please run the Query without Pagination.", e.getAttribute("Action"));

        Query unpaged = new Query(join, 100);
        unpaged.setPagination(false);
        assertEquals(14, client.getResults(ctx, unpaged).getRowCount());

        // This Query never had setPagination called, yet it fails like the paged join; after
        // pagination is turned off it returns the single count, 14.
        Query count = new Query("select count(*) from YFS_ORDER_LINE", 5);
        assertNotNull(assertThrows(YFCException.class, () -> client.getResults(ctx, count)).getAttribute("Cause"));
        count.setPagination(false);
        assertEquals(List.of("14"), firstColumn(client.getResults(ctx, count)));
    }

    private String refusal(String sql) {
        YFCException e = assertThrows(YFCException.class, () -> client.getResults(ctx, paged(sql)));
        // The thrown exception wraps a second YFCException whose ErrorCode is INPUT_EXCEPTION; its
        // ErrorDescription is the text each case checks.
        YFCException cause = (YFCException) e.getCause();
        assertEquals("INPUT_EXCEPTION", cause.getAttribute("ErrorCode"));
        return cause.getAttribute("ErrorDescription");
    }

    @Test
    void refusesModifyingStatementsOtherSchemasUnknownTablesUnkeyedOrderAndZeroRows() {
        // Modifying statements are refused whether they stand alone, follow a semicolon or are a
        // revoke. The word drop inside a string literal is allowed and simply matches no rows.
        assertEquals("Queries containing modifying SQL statements are not permitted.",
                refusal("update YFS_ORDER_HEADER set TOTAL_AMOUNT = 0"));
        assertEquals("Queries containing modifying SQL statements are not permitted.",
                refusal("select * from YFS_ORDER_LINE where ITEM_ID = 'x' or 1 = 1; drop table YFS_ORDER_LINE"));
        assertEquals("Queries containing modifying SQL statements are not permitted.",
                refusal("revoke select on YFS_ORDER_HEADER from public"));
        assertEquals(0, client.getResults(ctx, paged("select * from YFS_ORDER_LINE where ITEM_ID = 'drop'")).getRowCount());
        // The pg_catalog schema is refused even inside a subquery, while naming the public schema
        // is allowed and returns a full page of 5.
        assertEquals("Unauthorized access to schema pg_catalog", refusal("select * from pg_catalog.pg_tables"));
        assertEquals("Unauthorized access to schema pg_catalog",
                refusal("select * from YFS_ORDER_LINE where ITEM_ID in (select tablename from pg_catalog.pg_tables)"));
        assertEquals(5, client.getResults(ctx, paged("select * from public.YFS_ORDER_LINE")).getRowCount());
        assertEquals("YFS_NO_SUCH_TABLE is not a valid table.", refusal("select * from YFS_NO_SUCH_TABLE"));
        assertEquals("Cannot publish an ordered result. Please run the Query without Pagination.",
                refusal("select ORDER_NO from YFS_ORDER_HEADER order by ORDER_NO"));
        // A row count of 0 is rejected when the Query is built, before any database call.
        YFCException zero = assertThrows(YFCException.class, () -> new Query("select * from YFS_ORDER_LINE", 0));
        assertEquals("Number of Rows cannot be 0, no results will be returned.", zero.getAttribute("ErrorDescription"));
    }

    @Test
    void refusesAMultiSchemaInstanceWithTheLocalizedText() {
        // Setting colony.enabled to Y makes every query fail with SQL_EXCEPTION; the finally block
        // clears it so other tests are unaffected.
        System.setProperty("colony.enabled", "Y");
        try {
            YFCException e = assertThrows(YFCException.class,
                    () -> client.getResults(ctx, paged("select * from YFS_ORDER_LINE")));
            YFCException cause = (YFCException) e.getCause();
            assertEquals("SQL_EXCEPTION", cause.getAttribute("ErrorCode"));
            assertEquals("The DB Query Client is not supported on a multi-schema instance.",
                    cause.getAttribute("ErrorDescription"));
        } finally {
            System.clearProperty("colony.enabled");
        }
    }

    @Test
    void htmlTableEscapesValuesAndShowsNullAndBlankCells() {
        // Unquoted aliases come back as lower-case header names, while the quoted alias keeps its
        // case and spaces. The item id of this seed line contains markup characters, which show up
        // escaped in the table.
        Result r = client.getResults(ctx, paged("select ORDER_LINE_KEY, ITEM_ID, CAST(NULL AS VARCHAR(1)) AS NOTE, ' ' AS \"Blank & void\""
                + " from YFS_ORDER_LINE where ORDER_LINE_KEY = '202401010000000000000107'"));
        String td = "<td align=\"left\" class=\"nowrapsearchlabel\">";
        // Each cell escapes &, < and >; a SQL null prints as the text null, and a blank value
        // becomes &nbsp;.
        assertEquals("<table cellpadding=\"2\" border=\"1\" id=\"QueryResult\"><tr><th align=\"left\">order_line_key</th>"
                + "<th align=\"left\">item_id</th><th align=\"left\">note</th><th align=\"left\">Blank &amp; void</th></tr><tr>"
                + td + "202401010000000000000107</td>" + td + "SCARF &lt;wool&gt; &amp; silk</td>" + td + "null</td>" + td + "&nbsp;</td>"
                + "</tr></table>", r.getHTMLTable());
    }

    @Test
    void blobCellsShowOnlyAMarker() throws Exception {
        // Proxies answer only the calls named in their switch and throw on any other, so the test
        // also checks that Result needs nothing more from the metadata or the result set.
        ResultSetMetaData meta = (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ResultSetMetaData.class }, (p, m, a) -> switch (m.getName()) {
                    case "getColumnCount" -> 2;
                    case "getColumnName" -> (Integer) a[0] == 1 ? "NAME" : "DATA";
                    case "getColumnType" -> (Integer) a[0] == 1 ? Types.VARCHAR : Types.BLOB;
                    default -> throw new UnsupportedOperationException(m.getName());
                });
        int[] row = { 0 };
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class },
                (p, m, a) -> switch (m.getName()) {
                    case "getMetaData" -> meta;
                    // next returns true once, so the result set has exactly one row.
                    case "next" -> ++row[0] <= 1;
                    case "getString" -> (Integer) a[0] == 1 ? "photo" : "binary";
                    default -> throw new UnsupportedOperationException(m.getName());
                });
        Result r = new Result(paged("select NAME, DATA from T"), rs);
        // getString would return binary for the second column, but the BLOB column type makes
        // Result show its marker instead.
        assertEquals(List.of("photo", "--BLOB Data--"), r.nextRow().getValues());
    }
}
