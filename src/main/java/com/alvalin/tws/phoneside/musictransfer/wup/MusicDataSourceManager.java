/*
 * Singleton bridge between the data provider and the views. On construction it makes itself the
 * provider's listener; it feeds list pages and item status changes into a paging presenter and
 * forwards detail events to one DetailListener. loadNextPage asks the presenter, whose loadPage
 * requests six lists from MusicWupManager at the stored offset. onBaseInfoLoaded then adds the
 * page and stores the offset the reply reports. reset restarts at offset 0; destroy tears down the
 * presenter and clears the provider's caches.
 */
package com.alvalin.tws.phoneside.musictransfer.wup;

import com.alvalin.tws.phoneside.musictransfer.views.adapter.MusicAdapterListener;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.MusicPage;

import java.util.ArrayList;

public class MusicDataSourceManager implements MusicDataSourceListener
{
    private MusicListPresenter listPresenter;

    private DetailListener listener;

    class MusicListPresenter extends MusicAdapterListener<MusicListItem>
    {
        /**
         * Start index for the next request; it is set from each loaded reply and zeroed by reset.
         */
        private int offset = 0;
        MusicListPresenter(MusicPage<MusicListItem> musicList)
        {
            musicPage = musicList;
        }

        @Override
        protected void loadPage()
        {
            // pages hold 6 items
            MusicWupManager.getInstance().requestMusicLists(offset, 6);
        }

        public void setOffset(int offset){
            this.offset = offset;
        }

        @Override
        public void reset() {
            offset=0;
            super.reset();
        }
    }

    private MusicDataSourceManager(){
        // Page size 6, the same count that loadPage requests.
        MusicPage<MusicListItem> list = new  MusicPage<MusicListItem>(6);

        listPresenter = new MusicListPresenter(list);

        // The first getInstance call here therefore also creates the provider singleton, which
        // subscribes to task changes and wup replies.
        MusicDataSourceProvider.getInstance().setListener(this);

    }

    private static class SingletonHolder
    {
        private static final MusicDataSourceManager instance = new MusicDataSourceManager();
    }

    public static MusicDataSourceManager getInstance(){
        return SingletonHolder.instance;
    }

    public void setListener(DetailListener detailListener){
        listener = detailListener;
    }

    @Override
    public void onListItemUpdated(MusicListItem listItem)
    {
        listPresenter.updateItem(listItem);
    }

    @Override
    public void onDetailLoaded(MusicDetailInfo detailInfo)
    {
        // Detail events are dropped while no DetailListener is set.
        if (listener != null)
        {
            listener.onDetailLoaded(detailInfo);
        }
    }

    @Override
    public void onDetailFailed(int code)
    {
        if (listener != null)
        {
            listener.onDetailFailed(code);
        }
    }

    public void setPageListener(MusicAdapterListener.PageListener pageListener){
        listPresenter.setPageListener(pageListener);
    }

    @Override
    public void onBaseInfoLoaded(ArrayList<MusicListItem> baseInfoList, int total, int offset) {

        // A reply whose total is 0 or less passes false as the second argument of addItems; the
        // reply's offset is stored after the items are added.
        listPresenter.addItems(baseInfoList,total > 0);

        listPresenter.setOffset(offset);
    }

    @Override
    public void onBaseInfoFailed(int code) {
        listPresenter.loadFailed(code);
    }

    public void reset(){
        listPresenter.reset();;
    }

    public void requestDetail(MusicListItem item){
        MusicWupManager.getInstance().sendMusicRequest(item);
    }

    @Override
    public void onDetailUpdated(MusicDetailInfo detailInfo)
    {
        if(listener != null){
            listener.onDetailUpdated(detailInfo);
        }
    }

    public void loadNextPage(){
        listPresenter.loadNextPage();

    }

    public void destroy(){
        listPresenter.destroy();
        MusicDataSourceProvider.getInstance().clear();
    }

    public MusicPage<MusicListItem> getMusicList(){

        return listPresenter.getPage();
    }


    public interface DetailListener
    {
          void onDetailUpdated(MusicDetailInfo detailInfo);
          void onDetailLoaded(MusicDetailInfo detailInfo);
          void onDetailFailed(int code);
    }

}
