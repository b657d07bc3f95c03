package com.ym.tlifang.dao.meeting;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.meeting.MeetingMemberEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The paged queries bind ?3 and ?4 to MySQL LIMIT offset,count. pageStart is therefore a row
 * offset, not a page number: page 3 of size 10 needs pageStart 20. Rows come back as Object[] in
 * select order: id, companyId, title, initiatorId, beginTime, endTime, content, roomName,
 * userName, userAvatar, discussCount, enclosureCount, createTime. Callers read them by index.
 * Not-ended means end_time >= SYSDATE() and ended means end_time < SYSDATE(), so at any instant a
 * meeting falls in exactly one group. SYSDATE() is read when each statement runs, so a list and
 * its separately run count can disagree for a meeting ending between the two calls. discussCount
 * and enclosureCount count only live rows, and enclosures of type 2 point to the meeting through
 * key_id. In the list and count queries, mr.del_flag=0 also fails when a meeting has no room row, so
 * such meetings are left out. The member variants start from membership rows. The initiator variants
 * start from tlf_meeting and need no membership row.
 */
@Repository
public interface MeetingMemberDao extends BaseDao<MeetingMemberEntity> {

    /**
     * Returns null when the row is missing or soft-deleted.
     */
    MeetingMemberEntity findByIdAndDelFlagIsFalse(Long id);

    /**
     * Returns an empty list when nothing matches.
     */
    List<MeetingMemberEntity> findByMeetingIdAndDelFlag(Long meetingId, Boolean delFlag);

    /**
     * 获取我的未结束会议
     * @param companyId
     * @param memberId
     * @param pageStart
     * @param pageSize
     * @return
     */
    @Query(value = "SELECT m.id, m.company_id as companyId, m.title, m.Initiator_id as initiatorId, " +
            "m.begin_time as beginTime, m.end_time as endTime, m.content, mr.`name` as roomName, " +
            "u.`name` as userName, u.avatar as userAvatar, " +
            "(select count(*) from tlf_meeting_discuss md where md.meeting_id = mm.meeting_id and md.del_flag = 0) as discussCount, " +
            "(select count(*) from tlf_enclosure e where e.type = 2 and e.key_id = mm.meeting_id and e.del_flag = 0) as enclosureCount, " +
            "m.create_date as createTime  " +
            "FROM tlf_meeting_member mm " +
            "left join tlf_meeting m on mm.meeting_id = m.id  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id " +
            "LEFT JOIN tlf_user u on u.id = m.initiator_id " +
            "where  mm.company_id = ?1 and mm.member_id = ?2 " +
            " and mm.del_flag = 0  and m.del_flag = 0 " +
            "and mr.del_flag=0 " +
            "and m.end_time >= SYSDATE() order by m.end_time asc " +
            "limit ?3,?4 ", nativeQuery = true)
    List<Object[]> getMyNotEndMeeting(Long companyId, Long memberId, Integer pageStart, Integer pageSize);

    /**
     * 获取我的未结束会议数量
     * @param companyId
     * @param memberId
     * @return
     */
    @Query(value = "select count(*) from tlf_meeting_member mm  " +
            "left join tlf_meeting m on mm.meeting_id = m.id  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id " +
            "where  mm.company_id = ?1 and mm.member_id = ?2 " +
            " and mm.del_flag = 0  and m.del_flag = 0 " +
            "and mr.del_flag=0 " +
            "and m.end_time >= SYSDATE()", nativeQuery = true)
    int getMyNotEndMeetingCount(Long companyId, Long memberId);


    /**
     * 获取我的历史会议
     * @param companyId
     * @param memberId
     * @param pageStart
     * @param pageSize
     * @return
     */
    @Query(value = "SELECT m.id, m.company_id as companyId, m.title, m.Initiator_id as initiatorId, " +
            "m.begin_time as beginTime, m.end_time as endTime, m.content, mr.`name` as roomName, u.`name` as userName, u.avatar as userAvatar, " +
            "(select count(*) from tlf_meeting_discuss md where md.meeting_id = mm.meeting_id and md.del_flag = 0 ) as discussCount, " +
            "(select count(*) from tlf_enclosure e where e.type = 2 and e.key_id = mm.meeting_id and e.del_flag = 0 ) as enclosureCount, " +
            "m.create_date as createTime " +
            " FROM tlf_meeting_member mm " +
            "left join tlf_meeting m on mm.meeting_id = m.id  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id" +
            " LEFT JOIN tlf_user u on u.id = m.initiator_id where  mm.company_id = ?1 and mm.member_id = ?2 " +
            " and mm.del_flag = 0 and m.del_flag = 0 and mr.del_flag=0 and m.end_time < SYSDATE() order by m.end_time desc " +
            "limit ?3,?4 ", nativeQuery = true)
    List<Object[]> getMyEndMeeting(Long companyId, Long memberId, Integer pageStart, Integer pageSize);


    /**
     * 获取我的历史会议数量
     * @param companyId
     * @param memberId
     * @return
     */
    @Query(value = "select count(*) from tlf_meeting_member mm  " +
            "left join tlf_meeting m on mm.meeting_id = m.id  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id " +
            "where  mm.company_id = ?1 and mm.member_id = ?2 " +
            " and mm.del_flag = 0 and m.del_flag = 0 and mr.del_flag=0 " +
            " and m.end_time < SYSDATE()", nativeQuery = true)
    int getMyEndMeetingCount(Long companyId, Long memberId);


    /**
     * 获取我发起的未结束会议
     * @param companyId
     * @param initiatorId
     * @param pageStart
     * @param pageSize
     * @return
     */
    @Query(value = "SELECT m.id, m.company_id as companyId, m.title, m.Initiator_id as initiatorId, " +
            "m.begin_time as beginTime, m.end_time as endTime, m.content, mr.`name` as roomName, " +
            "u.`name` as userName, u.avatar as userAvatar, " +
            "(select count(*) from tlf_meeting_discuss md where md.meeting_id = m.id and md.del_flag = 0 ) as discussCount, " +
            "(select count(*) from tlf_enclosure e where e.type = 2 and e.key_id = m.id and e.del_flag = 0 ) as enclosureCount, " +
            "m.create_date as createTime  FROM  tlf_meeting m  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id " +
            "LEFT JOIN tlf_user u on u.id = m.initiator_id " +
            "where  m.company_id = ?1 " +
            "and m.Initiator_id = ?2 " +
            " and m.del_flag = 0  and m.del_flag = 0 " +
            "and mr.del_flag=0 " +
            "and m.end_time >= SYSDATE() order by m.end_time asc " +
            "limit ?3,?4 ", nativeQuery = true)
    List<Object[]> getMyInitiatorNotEndMeeting(Long companyId, Long initiatorId, Integer pageStart, Integer pageSize);

    /**
     * 获取我发起的未结束会议数量
     * @param companyId
     * @param initiatorId
     * @return
     */
    @Query(value = "select count(*) from tlf_meeting m  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id " +
            "LEFT JOIN tlf_user u on u.id = m.initiator_id " +
            "where  m.company_id = ?1 and m.Initiator_id = ?2 " +
            " and m.del_flag = 0 " +
            "and mr.del_flag=0 " +
            "and m.end_time >= SYSDATE() order by m.end_time asc ", nativeQuery = true)
    int getMyInitiatorNotEndMeetingCount(Long companyId, Long initiatorId);

    /**
     * 获取我发起的历史会议
     * @param companyId
     * @param initiatorId
     * @param pageStart
     * @param pageSize
     * @return
     */
    @Query(value = "SELECT m.id, m.company_id as companyId, m.title, m.Initiator_id as initiatorId, " +
            "m.begin_time as beginTime, m.end_time as endTime, m.content, mr.`name` as roomName, u.`name` as userName, u.avatar as userAvatar, " +
            "(select count(*) from tlf_meeting_discuss md where md.meeting_id = m.id and md.del_flag = 0 ) as discussCount, " +
            "(select count(*) from tlf_enclosure e where e.type = 2 and e.key_id = m.id and e.del_flag = 0 ) as enclosureCount, " +
            "m.create_date as createTime  FROM  tlf_meeting m  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id" +
            " LEFT JOIN tlf_user u on u.id = m.initiator_id where  m.company_id = ?1 and m.Initiator_id = ?2 " +
            " and m.del_flag = 0 and mr.del_flag=0 and m.end_time < SYSDATE() order by m.end_time desc " +
            "limit ?3,?4 ", nativeQuery = true)
    List<Object[]> getMyInitiatorEndMeeting(Long companyId, Long initiatorId, Integer pageStart, Integer pageSize);


    /**
     * 获取我发起的历史会议数量
     * @param companyId
     * @param initiatorId
     * @return
     */
    @Query(value = "select count(*) from  tlf_meeting m  " +
            "LEFT JOIN tlf_meeting_room mr on mr.id = m.meeting_room_id" +
            " LEFT JOIN tlf_user u on u.id = m.initiator_id " +
            "where  m.company_id = ?1 and m.Initiator_id = ?2 " +
            " and m.del_flag = 0 and mr.del_flag=0  and m.end_time < SYSDATE() " +
            "order by m.end_time desc ", nativeQuery = true)
    int getMyInitiatorEndMeetingCount(Long companyId, Long initiatorId);

    /**
     * Soft-deletes all members of the meeting in a single statement. Clearing the persistence
     * context stops cached member entities from keeping del_flag 0.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "update tlf_meeting_member  set del_flag = 1 where meeting_id = ?1 ", nativeQuery = true)
    void deleteMeetingMember(Long meetingId);
}
