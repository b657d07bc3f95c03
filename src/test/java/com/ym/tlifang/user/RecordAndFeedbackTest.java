/*
 * Checks that LoginRecordService and UserFeedbackService persist their rows. Each test saves
 * through the service proxy from dubbo(), then reads the columns straight from the table with
 * jdbc, so the assertions see the database and not the returned object. System.nanoTime gives each
 * run a user id unlikely to clash with earlier rows.
 */
package com.ym.tlifang.user;

import static org.junit.Assert.assertEquals;

import com.ym.tlifang.service.user.LoginRecordService;
import com.ym.tlifang.service.user.UserFeedbackService;

import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** Login records and feedback are stored. */
public class RecordAndFeedbackTest extends UserTestBase {

    @Test
    public void loginRecordIsStored() {
        long userId = System.nanoTime();
        LoginRecord record = dubbo(LoginRecordService.class).save(new LoginRecord(userId, "127.0.0.1", new Date(), "here", 3));
        Map<String, Object> row = jdbc.queryForMap("select user_id, login_ip, address, platform from tlf_login_record where id = ?", record.getId());
        // The JDBC driver picks the numeric type of the column, so the value is cast to Number
        // before comparing.
        assertEquals(userId, ((Number) row.get("user_id")).longValue());
        assertEquals("here", row.get("address"));
        assertEquals(3, ((Number) row.get("platform")).intValue());
    }

    @Test
    public void feedbackIsStored() {
        UserFeedbackEntity feedback = new UserFeedbackEntity();
        feedback.setUserId(System.nanoTime());
        feedback.setContent(unique("it works "));
        feedback = dubbo(UserFeedbackService.class).save(feedback);
        assertEquals(feedback.getContent(), jdbc.queryForObject("select content from tlf_user_feedback where id = ?", String.class, feedback.getId()));
    }
}
