/*
 * Declares the meeting contract: saving and updating meetings, fetching one as a Map or as an
 * entity, and paging a company's meetings. It also covers listing a member's meetings for a month
 * given as a String, scheduling the next meeting-time task, and checking a room between two Dates.
 * Per-member counts, dynamic entries and deleting several meetings at once complete it.
 */
package com.ym.tlifang.service.meeting;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.meeting.MeetingEntity;
import com.ym.tlifang.model.meeting.MeetingDynamicModel;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The public methods of MeetingServiceImpl, as its Dubbo callers see them.
 */
public interface MeetingService {

    MeetingEntity saveMeeting(MeetingEntity meetingEntity);

    MeetingEntity updateMeeting(MeetingEntity meetingEntity);

    Map<String, Object> findById(Long id);

    MeetingEntity findByMeetingId(Long meetingId);

    PageInfo findByCompanyIdDesc(Long companyId, Integer pageNo, Integer pageSize);

    Map<String, Object> findUserMonthMeetingList(Long companyId, Long memberId, String monthStr);

    /**
     * Returns a primitive boolean, unlike the ResultModel answers of the validation and delete
     * calls.
     */
    boolean setNextMeetingTimeScheduleTask(Long meetingId);

    ResultModel validateMeetingRoomTime(Long meetingId, Long companyId, Long meetingRoomId, Date beginTime, Date endTime, String languageType);

    int getMemberCompanyMeetingCount(Long companyId, Long memberId);

    List<MeetingDynamicModel> getMeetingDynamic(Long meetingId);

    /**
     * Takes an array of meeting ids, so one call acts on several meetings for the given user.
     */
    ResultModel deleteMeeting(Long[] meetingIds, Long userId, String languageType);
}
