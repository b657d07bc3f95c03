/*
 * Checks the tomato clock services. It covers a user's own clock setting against the setting row
 * with no user, saving and reading a user's tomato, and record queries by status, task link and
 * day. Users are fresh ids from Rows.newId. One record saved under another id checks that record
 * queries stay per user.
 */
package com.ym.tlifang.tomato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Rows;
import com.ym.tlifang.service.tomato.UserTomatoClockSettingService;
import com.ym.tlifang.service.tomato.UserTomatoRecordService;
import com.ym.tlifang.service.tomato.UserTomatoService;
import com.ym.tlifang.util.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A user's tomato clock setting or the default one, tomatoes, records.
 */
public class TomatoTest extends BaseTest {

    @Test
    public void aUsersSettingElseTheDefaultOne() {
        // A setting row with null user_id is inserted when none exists, since findByUserId returns
        // that row for a user without a setting of their own.
        if (jdbc.queryForObject("select count(*) from tlf_user_tomato_clock_setting where user_id is null and del_flag = 0", Integer.class) == 0) {
            Rows.insert(jdbc, "tlf_user_tomato_clock_setting", "user_id", null);
        }
        UserTomatoClockSettingService settings = dubbo(UserTomatoClockSettingService.class);
        long user = Rows.newId();
        // A fresh id has no setting, so the row that comes back has a null user id.
        assertNull(settings.findByUserId(user).getUserId());

        UserTomatoClockSetting own = new UserTomatoClockSetting();
        own.setUserId(user);
        Long id = settings.save(own).getId();
        // Once the user has a row, findByUserId returns it instead of the shared one.
        assertEquals(id, settings.findByUserId(user).getId());
    }

    @Test
    public void tomatoesAndRecords() {
        long user = Rows.newId();
        UserTomato tomato = new UserTomato();
        tomato.setUserId(user);
        Long tomatoId = dubbo(UserTomatoService.class).save(tomato).getId();
        assertEquals(tomatoId, dubbo(UserTomatoService.class).findByUserId(user).getId());

        UserTomatoRecordService records = dubbo(UserTomatoRecordService.class);
        // The user gets three records: open, done, and done with task 7. The last save adds an
        // open record for another id.
        Long open = records.save(record(user, false, null)).getId();
        Long done = records.save(record(user, true, null)).getId();
        Long allotted = records.save(record(user, true, 7L)).getId();
        records.save(record(Rows.newId(), false, null));

        assertEquals(done, records.findByRecordId(done).getId());
        // findByUserId on records returns an Integer, 1 for these three records.
        assertEquals(Integer.valueOf(1), records.findByUserId(user));
        // findTomatoByUserId gives the user's open record, and null for an id with no records.
        assertEquals(open, records.findTomatoByUserId(user).getId());
        assertNull(records.findTomatoByUserId(Rows.newId()));
        // Only records without a task id are listed: the open and done ones, not the one with task
        // 7.
        List<Long> unallotted = records.findUnallotList(user).stream().map(UserTomatoRecord::getId).collect(Collectors.toList());
        assertEquals(2, unallotted.size());
        assertEquals(false, unallotted.contains(allotted));
        // All three were saved today, so a today-to-today range finds them and a
        // tomorrow-to-tomorrow range finds none.
        String today = DateUtils.getYearMonthStr(new Date(), "day");
        assertEquals(3, records.findRecordListByUserIdAndDate(user, today, today).size());
        String tomorrow = DateUtils.getYearMonthStr(DateUtils.addDateNum(new Date(), 1), "day");
        assertEquals(0, records.findRecordListByUserIdAndDate(user, tomorrow, tomorrow).size());
    }

    private UserTomatoRecord record(long user, boolean status, Long taskId) {
        UserTomatoRecord record = new UserTomatoRecord();
        record.setUserId(user);
        record.setStatus(status);
        record.setTaskId(taskId);
        return record;
    }
}
