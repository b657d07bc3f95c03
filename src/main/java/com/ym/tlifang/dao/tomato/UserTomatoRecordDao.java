package com.ym.tlifang.dao.tomato;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.tomato.UserTomatoRecord;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface UserTomatoRecordDao extends BaseDao<UserTomatoRecord> {

    UserTomatoRecord findByIdAndDelFlagFalse(Long id);

    Integer countByUserIdAndStatusFalseAndDelFlagFalse(Long userId);

    List<UserTomatoRecord> findByUserIdAndStatusFalseAndDelFlagFalse(Long userId);

    /**
     * The user's live records allotted to no task, newest first.
     */
    @Query("select bean from UserTomatoRecord bean where bean.userId = ?1 and bean.taskId is null and bean.delFlag = false " +
            "order by bean.createDate desc")
    List<UserTomatoRecord> findUnallotList(Long userId);

    /**
     * The user's live records created on the days from start to end ("yyyy-MM-dd"), oldest first.
     */
    @Query(value = "select * from tlf_user_tomato_record where user_id = ?1 and del_flag = 0 " +
            "and date_format(create_date,'%Y-%m-%d') between ?2 and ?3 order by create_date", nativeQuery = true)
    List<UserTomatoRecord> findRecordListByUserIdAndDate(Long userId, String start, String end);
}
