/*
 * Integration tests that call the meeting services through `dubbo` proxies from `BaseTest` and
 * check the results, sometimes directly in the database through `jdbc`. Each test starts with a
 * fresh company id from `Rows.newId` and new users from `Rows.user`, so totals only count rows the
 * test made itself. Meetings are booked with the `book` and `at` helpers of `MeetingServiceTest`,
 * relative to today, so which meeting is "coming" or "ended" depends on the current clock. The
 * tests cover participant rows, the "my meetings" pages by status, editing and deleting rooms, and
 * posting and removing discussion.
 */
package com.ym.tlifang.meeting;

import static com.ym.tlifang.meeting.MeetingServiceTest.at;
import static com.ym.tlifang.meeting.MeetingServiceTest.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.Rows;
import com.ym.tlifang.model.meeting.MyMeetingModel;
import com.ym.tlifang.service.meeting.MeetingDiscussService;
import com.ym.tlifang.service.meeting.MeetingMemberService;
import com.ym.tlifang.service.meeting.MeetingRoomService;
import com.ym.tlifang.service.meeting.MeetingService;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Participants and my meetings, meeting rooms, discussion.
 */
public class MeetingMemberRoomDiscussTest extends BaseTest {

    @Test
    @SuppressWarnings("unchecked")
    public void participantsAndMyMeetingsByStatus() {
        MeetingService meetings = dubbo(MeetingService.class);
        MeetingMemberService members = dubbo(MeetingMemberService.class);
        long company = Rows.newId();
        long roomId = MeetingServiceTest.room(dubbo(MeetingRoomService.class), company);
        long initiator = Rows.user(jdbc, "init");
        long guest = Rows.user(jdbc, "guest");
        // `coming` is tomorrow 9–10 with only the initiator, while `ended` was two days ago with
        // both users, so the guest has to be added to `coming` by hand below.
        MeetingEntity coming = book(meetings, company, roomId, initiator, at(1, 9), at(1, 10), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator});
        MeetingEntity ended = book(meetings, company, roomId, initiator, at(-2, 9), at(-2, 10), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator, guest});

        MeetingMemberEntity row = new MeetingMemberEntity();
        row.setMeetingId(coming.getId());
        row.setMemberId(guest);
        row.setCompanyId(company);
        // The returned map holds the saved row under `meetingMemberEntity` and the member's user
        // info under `memberInfo`, whose name is the one `Rows.user` was given.
        Map<String, Object> added = members.saveMeetingMember(row);
        Long rowId = ((MeetingMemberEntity) added.get("meetingMemberEntity")).getId();
        assertEquals("guest", ((Map<String, Object>) added.get("memberInfo")).get("name"));
        assertEquals(guest, members.findById(rowId).getMemberId().longValue());

        List<Map<String, Object>> participants = members.findByMeetingId(coming.getId());
        // `coming` now has two participants, the initiator from booking and the guest added above.
        // Each map carries the member row id under `meetingMemberId` and the user id under `id`.
        assertEquals(2, participants.size());
        assertTrue(participants.stream().anyMatch(p -> rowId.equals(p.get("meetingMemberId")) && Long.valueOf(guest).equals(p.get("id"))));
        assertEquals(2, members.findByMeetingIds(coming.getId()).size());

        // Status "0" lists the guest's meetings that have not ended, which is only `coming`.
        // Language "US" gives English status text, including the leading space the test asserts.
        PageInfo notEnded = members.findByCompanyIdAndMemberId(company, guest, "0", 1, 10, "US");
        assertEquals(1, notEnded.getTotal());
        MyMeetingModel first = (MyMeetingModel) notEnded.getRows().get(0);
        assertEquals(coming.getId(), first.getId());
        assertEquals("room" + company, first.getRoomName());
        assertEquals(" Not yet start", first.getStatus());
        // Status "1" lists ended meetings, and "CN" switches the status text to Chinese.
        PageInfo endedPage = members.findByCompanyIdAndMemberId(company, guest, "1", 1, 10, "CN");
        assertEquals(ended.getId(), ((MyMeetingModel) endedPage.getRows().get(0)).getId());
        assertEquals("已完成", ((MyMeetingModel) endedPage.getRows().get(0)).getStatus());
        // A status code other than "0" or "1" gives an empty page rather than an error.
        PageInfo unknown = members.findByCompanyIdAndMemberId(company, guest, "7", 1, 10, "US");
        assertEquals(0, unknown.getTotal());
        assertTrue(unknown.getRows().isEmpty());

        // This list filters by initiator: the initiator has one ended meeting, and the guest
        // initiated none.
        PageInfo initiated = members.findMyInitiatorMeetingList(company, initiator, "1", 1, 10, "US");
        assertEquals(1, initiated.getTotal());
        assertEquals("Completed", ((MyMeetingModel) initiated.getRows().get(0)).getStatus());
        assertEquals(0, members.findMyInitiatorMeetingList(company, guest, "0", 1, 10, "US").getTotal());
        // Only `coming` counts, because `ended` is already over.
        assertEquals(1, members.getMyNotEndMeetingCount(company, guest));
    }

    /** With no page number the lists start at the first row; meetings without a live room are neither listed nor counted. */
    @Test
    public void myMeetingListsStartAtTheFirstRowAndCountWhatTheyList() {
        MeetingService meetings = dubbo(MeetingService.class);
        MeetingMemberService members = dubbo(MeetingMemberService.class);
        long company = Rows.newId();
        long roomId = MeetingServiceTest.room(dubbo(MeetingRoomService.class), company);
        long initiator = Rows.user(jdbc, "init");
        String once = Constants.LoopTaskType.noRepeat.getType();
        MeetingEntity coming = book(meetings, company, roomId, initiator, at(1, 9), at(1, 10), once, new Long[]{initiator});
        MeetingEntity ended = book(meetings, company, roomId, initiator, at(-2, 9), at(-2, 10), once, new Long[]{initiator});
        // These two meetings have no room, one in the future and one in the past. The totals of 1
        // below show they are left out of both the not-ended and the ended lists.
        book(meetings, company, null, initiator, at(2, 9), at(2, 10), once, new Long[]{initiator});
        book(meetings, company, null, initiator, at(-3, 9), at(-3, 10), once, new Long[]{initiator});

        // A null page number is treated as the first page.
        PageInfo notEnded = members.findByCompanyIdAndMemberId(company, initiator, "0", null, 10, "US");
        assertEquals(1, notEnded.getTotal());
        assertEquals(coming.getId(), ((MyMeetingModel) notEnded.getRows().get(0)).getId());
        PageInfo endedPage = members.findByCompanyIdAndMemberId(company, initiator, "1", null, 10, "US");
        assertEquals(1, endedPage.getTotal());
        assertEquals(ended.getId(), ((MyMeetingModel) endedPage.getRows().get(0)).getId());
        PageInfo initiated = members.findMyInitiatorMeetingList(company, initiator, "0", null, 10, "US");
        assertEquals(coming.getId(), ((MyMeetingModel) initiated.getRows().get(0)).getId());
    }

    @Test
    public void roomsAreListedEditedAndRemovedOnlyWhenFree() {
        MeetingRoomService rooms = dubbo(MeetingRoomService.class);
        long company = Rows.newId();
        long free = MeetingServiceTest.room(rooms, company);
        long booked = MeetingServiceTest.room(rooms, company);
        long initiator = Rows.user(jdbc, "init");
        // A future booking in `booked` is what makes its deletion be refused at 125.
        book(dubbo(MeetingService.class), company, booked, initiator, at(3, 9), at(3, 10), Constants.LoopTaskType.noRepeat.getType(),
                new Long[]{initiator});

        MeetingRoomEntity edit = new MeetingRoomEntity();
        edit.setId(free);
        edit.setName("big");
        edit.setPeople(12);
        // The company id of -1 is ignored on edit: the room is still listed under `company`, with
        // the new name and size.
        edit.setCompanyId(-1L);
        rooms.saveMeetingRoom(edit);
        List<MeetingRoomEntity> list = rooms.findMeetingRooms(company);
        assertEquals(2, list.size());
        MeetingRoomEntity edited = list.stream().filter(r -> r.getId() == free).findFirst().get();
        assertEquals("big", edited.getName());
        assertEquals(Integer.valueOf(12), edited.getPeople());

        // A room with a booking gives `MEETING_ROOM_NOT_DELETE`, and an unknown id gives
        // `MEETING_ROOM_NO_EXIST`.
        assertEquals(ResultStatus.MEETING_ROOM_NOT_DELETE.getCode(), rooms.deleteMeetingRoom(booked, "US").getCode());
        assertEquals(ResultStatus.MEETING_ROOM_NO_EXIST.getCode(), rooms.deleteMeetingRoom(-1L, "US").getCode());
        assertTrue(rooms.deleteMeetingRoom(free, "US").isSuccess());
        assertEquals(1, rooms.findMeetingRooms(company).size());
        // A room that has already been deleted counts as missing, so a second delete reports
        // `MEETING_ROOM_NO_EXIST`.
        assertEquals(ResultStatus.MEETING_ROOM_NO_EXIST.getCode(), rooms.deleteMeetingRoom(free, "US").getCode());
    }

    @Test
    public void discussionIsPostedListedAndRemoved() {
        MeetingDiscussService discussions = dubbo(MeetingDiscussService.class);
        long user = Rows.user(jdbc, "poster");
        // The meeting id is fresh and has no meeting row, and saving a discussion does not require
        // one.
        long meetingId = Rows.newId();
        MeetingDiscussEntity post = discussions.save(MeetingServiceTest.discuss(meetingId, user));

        List<Map<String, Object>> list = discussions.findByMeetingId(meetingId);
        assertEquals(1, list.size());
        assertEquals(post.getId(), ((MeetingDiscussEntity) list.get(0).get("meetingDiscussEntity")).getId());
        // Each entry pairs the entity with the poster's avatar.
        assertEquals("poster.png", list.get(0).get("userAvatar"));

        discussions.deleteMeetingDiscuss(post.getId());
        assertTrue(discussions.findByMeetingId(meetingId).isEmpty());
        // The delete is soft: the row stays with `del_flag` set, while `findByMeetingId` leaves it
        // out.
        assertTrue(jdbc.queryForObject("select del_flag from tlf_meeting_discuss where id = ?", Boolean.class, post.getId()));
    }
}
