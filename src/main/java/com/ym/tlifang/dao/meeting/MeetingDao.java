/*
 * Spring Data repository for meeting rows, where a live row has del_flag 0 and soft-deleted rows
 * stay in the table. Derived finders look meetings up by id, company or room. Native MySQL queries
 * start from tlf_meeting_member rows and join the meeting, so a member sees only meetings they
 * hold a live membership in. In those joins, tm.del_flag = 0 in WHERE also drops memberships with
 * no meeting row.
 */
package com.ym.tlifang.dao.meeting;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.meeting.MeetingEntity;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MeetingDao extends BaseDao<MeetingEntity>{

    /**
     * Returns the single match or null; the caller picks which del_flag state to look for.
     */
    MeetingEntity findByIdAndDelFlag(Long id, Boolean delFlag);

    MeetingEntity findByIdAndDelFlagIsFalse(Long id);

    /**
     * One page of a company's meetings, filtered by delFlag and ordered newest created first.
     */
    Page<MeetingEntity> findByCompanyIdAndDelFlagOrderByCreateDateDesc(Long companyId, Boolean delFlag, Pageable pageable);

    /**
     * monthStr goes through DATE_FORMAT, so it must be a value MySQL reads as a date. Only its
     * year-month part is matched against begin_time. Each distinct meeting day comes back once as
     * a 'YYYY-MM-DD' string.
     */
    @Query(value = "select  DISTINCT DATE_FORMAT(tm.begin_time,'%Y-%m-%d')  from tlf_meeting_member tmm  LEFT JOIN tlf_meeting tm on tm.id = tmm.meeting_id where tmm.company_id = :companyId and tmm.member_id = :memberId and tmm.del_flag = 0 and tm.del_flag = 0 and  date_format(tm.begin_time,'%Y-%m')=date_format(:monthStr,'%Y-%m')", nativeQuery = true)
    List<Object> findUserMonthDateList(@Param("companyId") Long companyId, @Param("memberId") Long memberId, @Param("monthStr") String monthStr);

    /**
     * Each element holds nine columns in select order: id, company_id, initiator_id, begin_time,
     * end_time, create_date, initiator name, avatar, title. Name and avatar are null when no user
     * row matches.
     */
    @Query(value = "select tm.id, tm.company_id, tm.initiator_id, tm.begin_time, tm.end_time, tm.create_date, tu.name, tu.avatar, tm.title from tlf_meeting_member tmm LEFT JOIN tlf_meeting tm on tm.id = tmm.meeting_id LEFT JOIN tlf_user tu on tu.id = tm.Initiator_id where tmm.company_id = :companyId and tmm.member_id = :memberId and tmm.del_flag = 0 and tm.del_flag = 0 and  date_format(tm.begin_time,'%Y-%m')=date_format(:monthStr,'%Y-%m')", nativeQuery = true)
    List<Object> findUserMonthMeetingList(@Param("companyId") Long companyId, @Param("memberId") Long memberId, @Param("monthStr") String monthStr);

    /**
     * Live meetings in a room that end strictly after endTime. A SQL not-equal test also drops
     * rows whose loop_sign is null.
     */
    List<MeetingEntity> findByCompanyIdAndMeetingRoomIdAndLoopSignNotAndDelFlagFalseAndEndTimeGreaterThan(Long companyId, Long meetingRoomId, String loopSign, Date endTime);

    /**
     * Same room filter as the finder above, but with no loopSign test and with end_time equal to
     * endTime included.
     */
    List<MeetingEntity> findByCompanyIdAndMeetingRoomIdAndDelFlagFalseAndEndTimeGreaterThanEqual(Long companyId, Long meetingRoomId, Date endTime);


    //会议讨论点文件动态
    @Query(value = "select id, type, meetingId, userId, name, url, mimetype, content, createDate from(select id, '1' as type, key_id as meetingId ,create_by as userId,   name,  url,  mimetype, '' as content, create_date as createDate, size from tlf_enclosure where type = 2 and del_flag = 0 union select id, '2' as type, meeting_id as meetingId, user_id as userId, '' as name, '' as url, '' as mimetype, content, create_date as createDate, ''as size from tlf_meeting_discuss where del_flag = 0 ) a where meetingId = :meetingId ORDER BY createDate desc", nativeQuery = true)
    List<Object[]> getMeetingDynamic(@Param("meetingId") Long meetingId);

    /**
     * Counts live memberships of this member in the company whose meeting is also live.
     */
    @Query(value = "select  count(1)  from tlf_meeting_member tmm  LEFT JOIN tlf_meeting tm on tm.id = tmm.meeting_id where tmm.company_id = :companyId and tmm.member_id = :memberId and tmm.del_flag = 0 and tm.del_flag = 0", nativeQuery = true)
    int getMemberCompanyMeetingCount(@Param("companyId") Long companyId, @Param("memberId") Long memberId);
}
