/*
 * Integration tests for `MeetingService`: checking room times, booking, updating, deleting,
 * rolling a repeating meeting over to its next occurrence, and the detail, list, calendar and
 * activity views. The file also holds the static helpers `at`, `room`, `book` and `discuss` that
 * the other meeting test reuses. Checks read the database through `jdbc` and Redis through
 * `redis`. A repeating meeting gets a `SCHEDULE_MEETING`+id key that expires at its end, and every
 * meeting gets a `SCHEDULE_MEETING_TIME`+id key that expires at its begin time shifted by
 * `MEETING_REMIND_TIME` minutes. All times are built from the current clock, so the tests don't
 * depend on a fixed date.
 */
package com.ym.tlifang.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.Rows;
import com.ym.tlifang.model.meeting.CurrentMonthMeetingModel;
import com.ym.tlifang.model.meeting.MeetingDynamicModel;
import com.ym.tlifang.service.meeting.MeetingDiscussService;
import com.ym.tlifang.service.meeting.MeetingRoomService;
import com.ym.tlifang.service.meeting.MeetingService;
import com.ym.tlifang.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Booking, changing, cancelling, rolling and viewing meetings.
 */
public class MeetingServiceTest extends BaseTest {

    /** Today plus days, at hour:00:00. */
    static Date at(int days, int hour) {
        // Uses the default time zone, and adding days rolls over month ends. For example, `at(-2,
        // 9)` is two days ago at 09:00:00.000. Zeroing the milliseconds lets exact equality
        // checks, such as `at(8, 9)` against a stored begin time, hold.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Saves a room with only its company and the name "room"+companyId, which the view tests
     * assert. It returns the generated id.
     */
    static long room(MeetingRoomService rooms, long companyId) {
        MeetingRoomEntity room = new MeetingRoomEntity();
        room.setCompanyId(companyId);
        room.setName("room" + companyId);
        return rooms.saveMeetingRoom(room).getId();
    }

    /** Books a meeting through the service, as the client does after validating the room. */
    static MeetingEntity book(MeetingService meetings, long companyId, Long roomId, long initiator, Date begin, Date end,
                              String loopSign, Long[] members, Long... enclosures) {
        // A unique title keeps title checks tied to this row. `roomId` may be null for a meeting
        // with no room, and `enclosures` may be empty.
        MeetingEntity meeting = new MeetingEntity();
        meeting.setCompanyId(companyId);
        meeting.setMeetingRoomId(roomId);
        meeting.setInitiatorId(initiator);
        meeting.setTitle(unique("meeting"));
        meeting.setContent("agenda");
        meeting.setBeginTime(begin);
        meeting.setEndTime(end);
        meeting.setLoopSign(loopSign);
        meeting.setMemberIds(members);
        meeting.setEnclosureIds(enclosures);
        return meetings.saveMeeting(meeting);
    }

    private void assertExpiresAt(Date date, String key) {
        // Compares the seconds left until `date` with the key's Redis TTL, allowing 5 seconds for
        // time passing between saving and checking. For example, an end one hour ahead expects
        // about 3600.
        assertEquals((date.getTime() - System.currentTimeMillis()) / 1000, redis.getExpire(key), 5);
    }

    @Test
    public void bookRefusesTakenRoomAndSavesMembersFilesNoticesAndKeys() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long roomId = room(dubbo(MeetingRoomService.class), company);
        long initiator = Rows.user(jdbc, "init");
        long member = Rows.user(jdbc, "member");
        // The enclosure is inserted with no `key_id`, and booking links it by setting `key_id` to
        // the meeting id, as checked at 238.
        long file = Rows.insert(jdbc, "tlf_enclosure", "type", "1", "name", "a.pdf", "url", "u", "mimetype", "pdf", "size", 3L);
        Date begin = at(1, 10), end = at(1, 11);

        // A null meeting id checks the room as a new booking before anything is saved.
        assertTrue(meetings.validateMeetingRoomTime(null, company, roomId, begin, end, "US").isSuccess());
        MeetingEntity saved = book(meetings, company, roomId, initiator, begin, end, Constants.LoopTaskType.everyday.getType(),
                new Long[]{initiator, member}, file);

        Long id = saved.getId();
        assertEquals(saved.getTitle(), jdbc.queryForObject("select title from tlf_meeting where id = ?", String.class, id));
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from tlf_meeting_member where meeting_id = ? and company_id = ? and member_id in (?, ?) and del_flag = 0",
                Integer.class, id, company, initiator, member));
        assertEquals(id, jdbc.queryForObject("select key_id from tlf_enclosure where id = ?", Long.class, file));
        // Only the non-initiator member's notices are read: exactly one important meeting-begin
        // notice, whose JSON content names the meeting.
        List<String> notices = jdbc.queryForList("select content from tlf_notice where user_id = ? and parent_type_id = ? and type = ? and important = '1'",
                String.class, member, Constants.NoticeParentType.meeting.getType(), Constants.NoticeType.meetingBegin.getType());
        assertEquals(1, notices.size());
        assertTrue(notices.get(0).contains("\"meetingId\":" + id));
        // the loop key expires at the end, the reminder MEETING_REMIND_TIME minutes from the begin
        assertExpiresAt(end, Constants.SCHEDULE_MEETING + id);
        assertExpiresAt(DateUtils.addDateMinute(begin, Constants.MEETING_REMIND_TIME), Constants.SCHEDULE_MEETING_TIME + id);

        // an everyday meeting takes the room at that time on every day, but not at other times or for itself
        assertEquals(ResultStatus.MEETING_TIME_EXIST.getCode(), meetings.validateMeetingRoomTime(null, company, roomId, at(3, 10), at(3, 12), "US").getCode());
        assertTrue(meetings.validateMeetingRoomTime(null, company, roomId, at(3, 11), at(3, 12), "US").isSuccess());
        assertTrue(meetings.validateMeetingRoomTime(id, company, roomId, begin, end, "US").isSuccess());
    }

    @Test
    public void oneOffMeetingTakesOnlyItsDayAndGetsOnlyTheReminderKey() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long roomId = room(dubbo(MeetingRoomService.class), company);
        long initiator = Rows.user(jdbc, "init");
        MeetingEntity saved = book(meetings, company, roomId, initiator, at(2, 9), at(2, 10), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator});

        // 8–10 overlaps the 9–10 booking on the same day, while the next day is free because the
        // meeting does not repeat. A one-off meeting gets no loop key, only the reminder key.
        assertEquals(ResultStatus.MEETING_TIME_EXIST.getCode(),
                meetings.validateMeetingRoomTime(null, company, roomId, at(2, 8), at(2, 10), "US").getCode());
        assertTrue(meetings.validateMeetingRoomTime(null, company, roomId, at(3, 9), at(3, 10), "US").isSuccess());
        assertFalse(redis.hasKey(Constants.SCHEDULE_MEETING + saved.getId()));
        assertTrue(redis.hasKey(Constants.SCHEDULE_MEETING_TIME + saved.getId()));
    }

    @Test
    public void updateMovesTheKeysOfARepeatingMeeting() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long initiator = Rows.user(jdbc, "init");
        MeetingEntity saved = book(meetings, company, null, initiator, at(1, 14), at(1, 15), Constants.LoopTaskType.weekly.getType(),
                new Long[]{initiator});

        // Moving a weekly meeting to day 2, 16–18, resets both keys to the new times.
        saved.setBeginTime(at(2, 16));
        saved.setEndTime(at(2, 18));
        saved.setTitle("moved");
        meetings.updateMeeting(saved);

        assertEquals("moved", jdbc.queryForObject("select title from tlf_meeting where id = ?", String.class, saved.getId()));
        assertEquals(at(2, 18), meetings.findByMeetingId(saved.getId()).getEndTime());
        assertExpiresAt(at(2, 18), Constants.SCHEDULE_MEETING + saved.getId());
        assertExpiresAt(DateUtils.addDateMinute(at(2, 16), Constants.MEETING_REMIND_TIME), Constants.SCHEDULE_MEETING_TIME + saved.getId());
    }

    @Test
    public void monthlyAndChangedOneOffMeetingsGetTheirKeys() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long initiator = Rows.user(jdbc, "init");
        // The misspelled `manthly` is the constant's own name. A monthly meeting gets a loop key
        // expiring at its end, just like the weekly one.
        MeetingEntity monthly = book(meetings, company, null, initiator, at(1, 9), at(1, 10), Constants.LoopTaskType.manthly.getType(),
                new Long[]{initiator});
        assertExpiresAt(at(1, 10), Constants.SCHEDULE_MEETING + monthly.getId());

        MeetingEntity once = book(meetings, company, null, initiator, at(1, 14), at(1, 15), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator});
        // Updating a one-off meeting resets its reminder key. Switching its loop sign to everyday
        // on a later update creates the loop key at 305.
        once.setBeginTime(at(2, 16));
        once.setEndTime(at(2, 17));
        meetings.updateMeeting(once);
        assertExpiresAt(DateUtils.addDateMinute(at(2, 16), Constants.MEETING_REMIND_TIME), Constants.SCHEDULE_MEETING_TIME + once.getId());
        once.setLoopSign(Constants.LoopTaskType.everyday.getType());
        meetings.updateMeeting(once);
        assertExpiresAt(at(2, 17), Constants.SCHEDULE_MEETING + once.getId());
    }

    @Test
    public void deleteOnlyByTheInitiatorAndNotWhileUnderWay() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long initiator = Rows.user(jdbc, "init");
        long other = Rows.user(jdbc, "other");
        MeetingEntity future = book(meetings, company, null, initiator, at(1, 9), at(1, 10), Constants.LoopTaskType.everyday.getType(),
                new Long[]{initiator, other});
        // It began 30 minutes ago and ends in 30 minutes, so it is under way when deleted.
        MeetingEntity running = book(meetings, company, null, initiator, DateUtils.addDateMinute(new Date(), -30),
                DateUtils.addDateMinute(new Date(), 30), Constants.LoopTaskType.noRepeat.getType(), new Long[]{initiator});
        // A discussion on `future` lets the test check that deleting a meeting also removes its
        // discussions.
        dubbo(MeetingDiscussService.class).save(discuss(future.getId(), other));

        // Each failure gets its own code: an unknown id, a caller who is not the initiator, and a
        // meeting under way.
        assertEquals(ResultStatus.MEETING_NO_EXIST.getCode(), meetings.deleteMeeting(new Long[]{-1L}, initiator, "US").getCode());
        assertEquals(ResultStatus.MEETING_INITIATOR_DELETE.getCode(), meetings.deleteMeeting(new Long[]{future.getId()}, other, "US").getCode());
        assertEquals(ResultStatus.MEETING_PROCESSING_NOT_DELETE.getCode(), meetings.deleteMeeting(new Long[]{running.getId()}, initiator, "US").getCode());

        // A successful delete soft-deletes the meeting, its members and its discussions, and drops
        // both Redis keys. After that, `findByMeetingId` returns null.
        assertTrue(meetings.deleteMeeting(new Long[]{future.getId()}, initiator, "US").isSuccess());
        assertTrue(jdbc.queryForObject("select del_flag from tlf_meeting where id = ?", Boolean.class, future.getId()));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from tlf_meeting_member where meeting_id = ? and del_flag = 0", Integer.class, future.getId()));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from tlf_meeting_discuss where meeting_id = ? and del_flag = 0", Integer.class, future.getId()));
        assertFalse(redis.hasKey(Constants.SCHEDULE_MEETING + future.getId()));
        assertFalse(redis.hasKey(Constants.SCHEDULE_MEETING_TIME + future.getId()));
        assertNull(meetings.findByMeetingId(future.getId()));
    }

    @Test
    public void activityLeavesOutDeletedDiscussionsAndFiles() {
        MeetingService meetings = dubbo(MeetingService.class);
        MeetingDiscussService discussions = dubbo(MeetingDiscussService.class);
        long user = Rows.user(jdbc, "poster");
        long meetingId = Rows.newId();
        // One live discussion, one deleted discussion and one deleted file are set up. Only the
        // live discussion appears in the activity.
        discussions.save(discuss(meetingId, user));
        discussions.deleteMeetingDiscuss(discussions.save(discuss(meetingId, user)).getId());
        Rows.insert(jdbc, "tlf_enclosure", "type", "2", "key_id", meetingId, "name", "c.doc", "url", "u3", "mimetype", "doc",
                "size", 4L, "create_by", user, "del_flag", true);

        List<MeetingDynamicModel> activity = meetings.getMeetingDynamic(meetingId);
        assertEquals(1, activity.size());
        assertEquals("2", activity.get(0).getType());
    }

    /**
     * Builds an unsaved post whose content is "post"+userId, which the activity check at 416
     * relies on.
     */
    static MeetingDiscussEntity discuss(Long meetingId, long userId) {
        MeetingDiscussEntity post = new MeetingDiscussEntity();
        post.setMeetingId(meetingId);
        post.setUserId(userId);
        post.setContent("post" + userId);
        return post;
    }

    @Test
    public void nextTimeCopiesAWeeklyMeetingWithItsMembers() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long initiator = Rows.user(jdbc, "init");
        long member = Rows.user(jdbc, "member");
        MeetingEntity saved = book(meetings, company, null, initiator, at(1, 9), at(1, 10), Constants.LoopTaskType.weekly.getType(),
                new Long[]{initiator, member});

        // Rolling over inserts a copy one week later, found as the company's highest id, and
        // leaves the original unchanged. For example, `at(1, 9)` becomes `at(8, 9)`. The copy gets
        // both members and its own two keys.
        assertTrue(meetings.setNextMeetingTimeScheduleTask(saved.getId()));

        Long next = jdbc.queryForObject("select max(id) from tlf_meeting where company_id = ? and del_flag = 0", Long.class, company);
        assertTrue(next > saved.getId());
        assertEquals(at(8, 9), meetings.findByMeetingId(next).getBeginTime());
        assertEquals(at(1, 9), meetings.findByMeetingId(saved.getId()).getBeginTime());
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from tlf_meeting_member where meeting_id = ? and del_flag = 0", Integer.class, next));
        assertExpiresAt(at(8, 10), Constants.SCHEDULE_MEETING + next);
        assertTrue(redis.hasKey(Constants.SCHEDULE_MEETING_TIME + next));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void viewsListsCalendarActivityAndCount() {
        MeetingService meetings = dubbo(MeetingService.class);
        long company = Rows.newId();
        long roomId = room(dubbo(MeetingRoomService.class), company);
        long initiator = Rows.user(jdbc, "init");
        long file = Rows.insert(jdbc, "tlf_enclosure", "type", "1", "name", "a.pdf", "url", "u", "mimetype", "pdf", "size", 3L, "create_by", initiator);
        MeetingEntity first = book(meetings, company, roomId, initiator, at(1, 9), at(1, 10), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator}, file);
        MeetingEntity second = book(meetings, company, null, initiator, at(1, 12), at(1, 13), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator});

        // The detail map holds the entity, the initiator's user info, the room name and the linked
        // enclosures.
        Map<String, Object> view = meetings.findById(first.getId());
        assertEquals(first.getTitle(), ((MeetingEntity) view.get("meeting")).getTitle());
        assertEquals("init", ((Map<String, Object>) view.get("initiatorInfo")).get("name"));
        assertEquals("room" + company, view.get("meetingRoomName"));
        assertEquals(1, ((List<?>) view.get("enclosures")).size());

        // Backdating `first` by a minute makes `second` the newest in the descending list, even if
        // both were created within the same second. `second` has no room, so its room name is an
        // empty string.
        jdbc.update("update tlf_meeting set create_date = ? where id = ?", DateUtils.addDateMinute(new Date(), -1), first.getId());
        PageInfo page = meetings.findByCompanyIdDesc(company, 1, 10);
        assertEquals(2, page.getTotal());
        Map<String, Object> newest = (Map<String, Object>) page.getRows().get(0);
        assertEquals(second.getId(), newest.get("id"));
        assertEquals("", newest.get("meetingRoomName"));

        // The month map is keyed by day strings. Both meetings are tomorrow, so there is one key
        // holding both.
        String day = DateUtils.getYearMonthStr(at(1, 9), "day");
        Map<String, Object> month = meetings.findUserMonthMeetingList(company, initiator, day);
        assertEquals(1, month.size());
        List<CurrentMonthMeetingModel> ofDay = (List<CurrentMonthMeetingModel>) month.get(day);
        assertEquals(2, ofDay.size());
        assertEquals(at(1, 9), ofDay.stream().filter(m -> m.getId().equals(first.getId())).findFirst().get().getBeginTime());

        dubbo(MeetingDiscussService.class).save(discuss(first.getId(), initiator));
        // The file is dated 5 minutes ago and the discussion now, so the activity comes newest
        // first: the discussion (type "2"), then the file.
        Rows.insert(jdbc, "tlf_enclosure", "type", "2", "key_id", first.getId(), "name", "b.doc", "url", "u2", "mimetype", "doc",
                "size", 4L, "create_by", initiator, "create_date", DateUtils.addDateMinute(new Date(), -5));
        List<MeetingDynamicModel> activity = meetings.getMeetingDynamic(first.getId());
        assertEquals(2, activity.size());
        assertEquals("2", activity.get(0).getType());
        assertEquals("post" + initiator, activity.get(0).getContent());
        assertEquals("b.doc", activity.get(1).getName());
        // The initiator is a member of both meetings in the company, so the count is 2.
        assertEquals(2, meetings.getMemberCompanyMeetingCount(company, initiator));
    }
}
