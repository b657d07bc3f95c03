/*
 * Serves notebooks over Dubbo and Spring, reading them through the inherited dao and counting
 * their live notes through NoteService. The owner listing writes each notebook's note count back
 * before returning it, so a read also updates stored rows; the other methods hand their work
 * straight to the DAO.
 */
package com.ym.tlifang.service.note;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.note.NoteBookDao;
import com.ym.tlifang.note.Note;
import com.ym.tlifang.note.NoteBook;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = NoteBookService.class, timeout = 30000, retries = -1)
public class NoteBookServiceImpl extends AbstractBaseService<NoteBook, NoteBookDao> implements NoteBookService {

    @Autowired
    private NoteService noteService;

    @Override
    public NoteBook save(NoteBook noteBook) {
        return super.save(noteBook);
    }

    public NoteBook findByOwnerIdAndIdAndDelFlagFalse(Long ownerId, Long id) {
        return dao.findByOwnerIdAndIdAndDelFlagFalse(ownerId, id);
    }

    public List<NoteBook> findByOwnerIdAndDelFlagFalseOrderByUpdateDateDesc(Long ownerId) {
        // Rows come back in the DAO's order, most recently updated first, and the returned list
        // keeps that order.
        List<NoteBook> noteBooks = dao.findByOwnerIdAndDelFlagFalseOrderByUpdateDateDesc(ownerId);
        List<NoteBook> list = new ArrayList<>();
        for (NoteBook book : noteBooks) {
            // The count is the size of the non-deleted note list, so a notebook with no live notes
            // stores 0; each book costs one note query and one save.
            List<Note> noteList = noteService.findByNotebookIdAndDelFlagFalse(book.getId());
            book.setNumbers(noteList.size());
            this.save(book);
            list.add(book);
        }
        return list;
    }

    public NoteBook findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    public void saveDefaultNoteBook(Long userId, String name) {
        NoteBook noteBook = new NoteBook(userId, name);
        dao.save(noteBook);
    }


}
