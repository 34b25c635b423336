package com.evtenor.playtuber.database;

/**
 * Builds SQL by plain text substitution. Value must already be an SQL literal:
 * innerJoinQuery("A","B","id","pid","x","3") ends "where t2.x = 3".
 */
public class QueryBuilder {

    /**
     * @param field1 table1 field
     * @param field2 table2 field
     * @param field3 table2 field
     * @param value  table2 where value
     */
    public static String innerJoinQuery(String table1, String table2, String field1, String field2, String field3,
                                        String value) {
        String query = "select distinct * from %s t1 inner join %s t2 on t1.%s = t2.%s where t2.%s = %s";
        query = String.format(query, table1, table2, field1, field2, field3, value);
        return query;
    }

    /**
     * A left join keeps t1 rows that have no match in t2; their t2 columns come back null.
     */
    public static String leftJoinQuery(String table1, String table2, String field1, String field2) {
        String query = "select distinct * from %s t1 left join %s t2 on t1.%s = t2.%s";
        query = String.format(query, table1, table2, field1, field2);
        return query;
    }
}
