package com.ym.tlifang.service.note;

import com.ym.tlifang.note.NoteBook;
import java.util.List;

/**
 * The public methods of NoteBookServiceImpl, as its Dubbo callers see them.
 */
public interface NoteBookService {

    NoteBook save(NoteBook noteBook);

    NoteBook findByOwnerIdAndIdAndDelFlagFalse(Long ownerId, Long id);

    List<NoteBook> findByOwnerIdAndDelFlagFalseOrderByUpdateDateDesc(Long ownerId);

    NoteBook findByMongodbId(String mongodbId);

    void saveDefaultNoteBook(Long userId, String name);
}
