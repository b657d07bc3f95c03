package com.ym.tlifang.base;

import static org.junit.Assert.assertEquals;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.meeting.MeetingEntity;
import com.ym.tlifang.service.meeting.MeetingService;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Booking a room against weekly and monthly meetings rests on the weekday and day-of-month rules
 * before the time-of-day overlap.
 */
public class MeetingRoomTimeTest extends BaseTest {

    /** The 10th of next month, moved on by months and days, at hour:00. */
    private static Date at(int months, int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 10);
        calendar.add(Calendar.MONTH, 1 + months);
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void book(long companyId, long roomId, String loopSign) {
        MeetingEntity meeting = new MeetingEntity();
        meeting.setCompanyId(companyId);
        meeting.setMeetingRoomId(roomId);
        meeting.setInitiatorId(1L);
        meeting.setTitle(unique("meeting-"));
        meeting.setLoopSign(loopSign);
        meeting.setBeginTime(at(0, 0, 14));
        meeting.setEndTime(at(0, 0, 15));
        dubbo(MeetingService.class).saveMeeting(meeting);
    }

    private int check(long companyId, long roomId, Date begin) {
        Date end = new Date(begin.getTime() + 3600 * 1000L);
        return dubbo(MeetingService.class).validateMeetingRoomTime(null, companyId, roomId, begin, end, null).getCode();
    }

    @Test
    public void repeatingMeetingsBlockOnlyTheirWeekdayOrDayOfMonth() {
        long companyId = System.nanoTime();
        book(companyId, 1L, Constants.LoopTaskType.weekly.getType());
        book(companyId, 2L, Constants.LoopTaskType.manthly.getType());

        // 14:00-15:00 every week from the 10th of next month: 14:30-15:30 a week on is taken, a day later free
        assertEquals(ResultStatus.MEETING_TIME_EXIST.getCode(), check(companyId, 1L, new Date(at(0, 7, 14).getTime() + 1800 * 1000L)));
        assertEquals(ResultStatus.SUCCESS.getCode(), check(companyId, 1L, new Date(at(0, 8, 14).getTime() + 1800 * 1000L)));
        // 14:00-15:00 every month from the 10th of next month: the same day next month is taken, the day after free
        assertEquals(ResultStatus.MEETING_TIME_EXIST.getCode(), check(companyId, 2L, at(1, 0, 14)));
        assertEquals(ResultStatus.SUCCESS.getCode(), check(companyId, 2L, at(1, 1, 14)));
    }
}
