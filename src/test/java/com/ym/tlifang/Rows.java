package com.ym.tlifang;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

/**
 * Test helper of the meeting, note, proclamation, statistics, tomato and work report tests: inserts
 * a live row and returns its id.
 */
public final class Rows {

    private Rows() {
    }

    /** Inserts column/value pairs into the table (del_flag 0 and create_date now unless given). */
    public static long insert(JdbcTemplate jdbc, String table, Object... columnsAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        row.putIfAbsent("del_flag", false);
        row.putIfAbsent("create_date", new Date());
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
    }

    /** A user with a name, an avatar and a mobile. */
    public static long user(JdbcTemplate jdbc, String name) {
        return insert(jdbc, "tlf_user", "name", name, "avatar", name + ".png", "mobile", "138" + (System.nanoTime() % 100000000),
                "login_count", 0);
    }

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1000000000L * 1000);

    /** An id no other call or run has used (for ids that need no row). */
    public static long newId() {
        return IDS.incrementAndGet();
    }
}
