package com.ym.tlifang.service.note;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.note.Note;
import java.util.List;

/**
 * The public methods of NoteServiceImpl, as its Dubbo callers see them.
 */
public interface NoteService {

    Note save(Note note);

    Note findByIdAndDelFlagFalse(Long id);

    List<Note> findByNotebookIdAndDelFlagFalse(Long noteBookId);

    PageInfo<Note> findByNotebookIdAndUserIdAndDelFlagFalse(Long noteBookId,Long userId,Integer pageNo,Integer pageSize,String type);
}
