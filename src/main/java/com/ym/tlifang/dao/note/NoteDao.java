/*
 * Reads notes through Spring Data. The four paged queries reach each note's notebook through the
 * noteBook association, so only notes in notebooks owned by the given user are returned. All four
 * skip notes whose delFlag is set.
 */
package com.ym.tlifang.dao.note;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.note.Note;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface NoteDao extends BaseDao<Note>{

    public Note findByIdAndDelFlagFalse(Long id);

    public List<Note> findByNotebookIdAndDelFlagFalse(Long notebookId);

    /**
     * The ownership test goes through the noteBook association, so a note comes back only when its
     * notebookId matches and that notebook's ownerId is the user; newest creation date first.
     */
    @Query("select bean from Note bean where bean.notebookId = ?1 and bean.noteBook.ownerId = ?2 and bean.delFlag = false " +
            "order by bean.createDate desc")
    public Page<Note> findByNotebookIdAndUserIdAndDelFlagFalseOrderByCreateDate(Long notebookId, Long userId, Pageable pageable);

    /**
     * Uses the same ownership join with no notebook filter, listing the user's notes across all
     * their notebooks.
     */
    @Query("select bean from Note bean where bean.noteBook.ownerId = ?1 and bean.delFlag = false " +
            "order by bean.createDate desc")
    public Page<Note> findByUserIdAndDelFlagFalseOrderByCreateDate(Long userId, Pageable pageable);

    /**
     * Pairs with the createDate variant above; only the sort key differs, with the most recently
     * updated notes first.
     */
    @Query("select bean from Note bean where bean.notebookId = ?1 and bean.noteBook.ownerId = ?2 and bean.delFlag = false " +
            "order by bean.updateDate desc")
    public Page<Note> findByNotebookIdAndUserIdAndDelFlagFalseOrderByUpdateDate(Long notebookId, Long userId, Pageable pageable);

    @Query("select bean from Note bean where bean.noteBook.ownerId = ?1 and bean.delFlag = false " +
            "order by bean.updateDate desc")
    public Page<Note> findByUserIdAndDelFlagFalseOrderByUpdateDate(Long userId, Pageable pageable);


}
