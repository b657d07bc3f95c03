/*
 * Declares the meeting-member contract: saving a member and getting a Map back, fetching one by
 * id, and listing a meeting's members either as Maps or as entities. It also pages a member's
 * company meetings and the meetings they initiated, filtered by status, page number and size, and
 * gives an int count per company and member.
 */
package com.ym.tlifang.service.meeting;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.meeting.MeetingMemberEntity;
import java.util.List;
import java.util.Map;

/**
 * The public methods of MeetingMemberServiceImpl, as its Dubbo callers see them.
 */
public interface MeetingMemberService {

    Map<String, Object> saveMeetingMember(MeetingMemberEntity meetingMemberEntity);

    MeetingMemberEntity findById(Long meetingMemberId);

    List<Map<String, Object>> findByMeetingId(Long meetingId);

    /**
     * Takes the same meetingId as findByMeetingId, but returns entities rather than Maps.
     */
    List<MeetingMemberEntity> findByMeetingIds(Long meetingId);

    PageInfo findByCompanyIdAndMemberId(Long companyId, Long memberId, String status, Integer pageNo, Integer pageSize, String languageType);

    PageInfo findMyInitiatorMeetingList(Long companyId, Long memberId, String status, Integer pageNo, Integer pageSize, String languageType);

    int getMyNotEndMeetingCount(Long companyId, Long memberId);
}
