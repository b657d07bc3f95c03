package com.ym.tlifang.system;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Rows;

/**
 * Rows the system tests make for themselves, straight in MariaDB.
 */
public abstract class SystemTestBase extends BaseTest {

    protected Long user(String name) {
        return Rows.insert(jdbc, "tlf_user", "name", name, "avatar", name + ".png", "mobile", "138" + (System.nanoTime() % 100000000),
                "email", name + "@test.local", "login_count", 0);
    }
}
