package com.ym.tlifang.system;

import com.ym.tlifang.BaseTest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

/**
 * Rows the system tests make for themselves, straight in MariaDB.
 */
public abstract class SystemTestBase extends BaseTest {

    /** Inserts a live row (del_flag 0, create_date now) with the given column/value pairs; returns its id. */
    protected Long insert(String table, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        row.put("del_flag", false);
        row.put("create_date", new java.util.Date());
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
    }

    protected Long user(String name) {
        return insert("tlf_user", "name", name, "avatar", name + ".png", "mobile", "138" + (System.nanoTime() % 100000000),
                "email", name + "@test.local", "login_count", 0);
    }
}
