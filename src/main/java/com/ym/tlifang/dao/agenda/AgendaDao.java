/*
 * Reads agenda rows and skips soft-deleted ones. The two native month queries keep any agenda
 * whose span touches the given month. Both bounds are cut to 'YYYY-MM' text and compared as
 * strings, which orders correctly because the fields are zero-padded. For example, start
 * 2019-09-28, end 2019-10-02 and monthStr '2019-10-15' give '2019-09' <= '2019-10' <= '2019-10',
 * so the row matches. Only the first seven characters of monthStr count. The company variant
 * filters on company and user, while the personal variant takes only rows whose company_id is
 * null.
 */
package com.ym.tlifang.dao.agenda;

import com.ym.tlifang.agenda.Agenda;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AgendaDao extends BaseDao<Agenda> {

    /**
     * Returns null when the id is absent or the row is soft-deleted.
     */
    Agenda findByIdAndDelFlagFalse(Long id);

    /**
     * 用户公司日历列表(公司id、用户id、时间2019-10)
     *
     * @param companyId 公司id
     * @param userId    用户id
     * @param monthStr  条件时间 2019-10
     * @return List<Agenda>
     */
    @Query(value = "select * from tlf_agenda  where company_id = :companyId and user_id = :userId and del_flag = 0 and  date_format(start_time,'%Y-%m') <= left(:monthStr, 7) and left(:monthStr, 7) <= date_format(end_time,'%Y-%m')",
            nativeQuery = true)
    List<Agenda> findUserMonthAgendaListCompany(@Param(value = "companyId") Long companyId,
                                                @Param(value = "userId") Long userId,
                                                @Param(value = "monthStr") String monthStr);


    /**
     * 用户个人日历列表(用户id、时间2019-10)
     *
     * @param userId   用户id
     * @param monthStr 条件时间 2019-10
     * @return List<Agenda>
     */
    @Query(value = "select * from tlf_agenda  where company_id is null and  user_id = :userId and del_flag = 0 and  date_format(start_time,'%Y-%m') <= left(:monthStr, 7) and left(:monthStr, 7) <= date_format(end_time,'%Y-%m')",
            nativeQuery = true)
    List<Agenda> findUserMonthAgendaList(@Param(value = "userId") Long userId,
                                         @Param(value = "monthStr") String monthStr);

    /**
     * Every non-deleted agenda across all users and companies, with no filter or order.
     */
    List<Agenda> findByDelFlagFalse();
}
