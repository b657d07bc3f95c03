/*
 * Repository for meeting rooms, with lookups of a company's live rooms and a native count of a
 * room's live meetings whose end_time has not yet passed SYSDATE(). SYSDATE() is read as the
 * statement runs, so the count shifts as meetings end.
 */
package com.ym.tlifang.dao.meeting;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.meeting.MeetingRoomEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface MeetingRoomDao extends BaseDao<MeetingRoomEntity> {

    /**
     * All live rooms of one company, or an empty list when none exist.
     */
    List<MeetingRoomEntity> findByCompanyIdAndDelFlagFalse(Long companyId);

    /**
     * A live room by id, or null when it is missing or soft-deleted.
     */
    MeetingRoomEntity findByIdAndDelFlagIsFalse(Long id);

    /**
     * 判断会议室是否被占用
     * @param meetingRoomId
     * @return
     */
    @Query(value = "SELECT count(*)  " +
            "FROM tlf_meeting m " +
            "where m.del_flag = 0 " +
            "and m.end_time >= SYSDATE() " +
            "and m.meeting_room_id = ?1", nativeQuery = true)
    int getMeetingRoomWhetherOccupy(Long meetingRoomId);
}
