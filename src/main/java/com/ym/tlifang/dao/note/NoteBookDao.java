/*
 * Looks up notebooks through Spring Data derived queries, scoped by owner and filtered to rows
 * whose delFlag is false, except the mongodbId lookup, which has no delFlag condition.
 */
package com.ym.tlifang.dao.note;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.note.NoteBook;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface NoteBookDao extends BaseDao<NoteBook>{

    /**
     * Returns a notebook only if it belongs to the given owner, so one call both loads the
     * notebook and checks ownership.
     */
    public NoteBook findByOwnerIdAndIdAndDelFlagFalse(Long ownerId, Long noteBookId);

    public List<NoteBook> findByOwnerIdAndDelFlagFalseOrderByUpdateDateDesc(Long ownerId);

    public NoteBook findByMongodbId(String mongodbId);


}
