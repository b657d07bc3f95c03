package com.ym.tlifang;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.core.read.ListAppender;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the whole provider once (the context is shared by every test class) against MariaDB
 * (database tlifang_test unless -Dspring.datasource.url says otherwise) and Redis, and calls its
 * services as a Dubbo consumer would, straight at the exported port.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class)
public abstract class BaseTest {

    private static final Map<Class<?>, Object> REFERENCES = new ConcurrentHashMap<>();

    static {
        if (System.getProperty("spring.datasource.url") == null) {
            System.setProperty("spring.datasource.url",
                    "jdbc:mariadb://127.0.0.1:3306/tlifang_test?createDatabaseIfNotExist=true");
        }
    }

    @Autowired
    protected ApplicationContext context;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected StringRedisTemplate redis;

    /** A Dubbo consumer of the started provider's service. */
    @SuppressWarnings("unchecked")
    protected <T> T dubbo(Class<T> type) {
        String port = context.getEnvironment().getProperty("dubbo.protocol.port");
        return (T) REFERENCES.computeIfAbsent(type, t -> {
            ReferenceConfig<T> reference = new ReferenceConfig<>();
            reference.setApplication(new ApplicationConfig("tlifang-test-consumer"));
            reference.setInterface(type);
            reference.setUrl("dubbo://127.0.0.1:" + port);
            reference.setTimeout(60000);
            reference.setRetries(0);
            return reference.get();
        });
    }

    /** Inserts one row with the SQL given and returns its generated id. */
    protected long insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(connection -> {
            PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().longValue();
    }

    protected int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    protected boolean deleted(String table, Long id) {
        return jdbc.queryForObject("select del_flag from " + table + " where id = ?", Boolean.class, id);
    }

    /**
     * What the push code logs while the call runs (the gateways can't be reached here, so each send
     * logs its failure): a line an event, with the class names of its cause chain.
     */
    protected String pushLog(Runnable call) {
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        Logger pushLogger = (Logger) LoggerFactory.getLogger("com.ym.tlifang.service.push");
        logged.start();
        pushLogger.addAppender(logged);
        try {
            call.run();
        } finally {
            pushLogger.detachAppender(logged);
        }
        List<String> lines = new ArrayList<>();
        for (ILoggingEvent e : new ArrayList<>(logged.list)) {
            StringBuilder line = new StringBuilder(e.getLevel() + " " + e.getFormattedMessage());
            for (IThrowableProxy t = e.getThrowableProxy(); t != null; t = t.getCause()) {
                line.append(" <- ").append(t.getClassName());
            }
            lines.add(line.toString());
        }
        return String.join("\n", lines);
    }

    /** A name no other run has used. */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime();
    }
}
