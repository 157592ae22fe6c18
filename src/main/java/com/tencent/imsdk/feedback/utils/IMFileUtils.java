/*
 * Saves lists of objects to a file with Java serialization, each element as its own object in one
 * stream, and reads them back into a list. In append mode objectWrite first loads the current
 * contents through objectRead, then rewrites the whole file under one stream header. The nested
 * IMFileStatusUtils reads a per-user list of ConversationStatusBean, changes the entry for one
 * conversation in memory, and writes the full list back in replace mode.
 */
package com.tencent.imsdk.feedback.utils;

import com.tencent.imsdk.feedback.IMFeedbackHttp;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * 针对业务公用的Bean数据类型, 提供文件存储读取方式简单封装
 * */
public class IMFileUtils<T> {



    /*********************************************
     ** 写文件
     ***********************************************/
    /**
     * 写单个对象到对应的文件
     * @param object : 写入的单个Object
     * @param target : 文件存放位置
     * @param isAppend : true : 追加写～否则替换
     * */
    public void objectWrite(T object, String target, boolean isAppend){
        // A one-element list lets a single object take the same write path, including the merge
        // when appending.
        ArrayList<T> objectArrayList = new ArrayList<T>();
        objectArrayList.add(object);

        objectWrite(objectArrayList, target, isAppend);
    }

    /**
     * 写列表对象到对应的文件
     * @param objectArrayList : 写入的Object数组List
     * @param target : 文件存放位置
     * @param isAppend : true : 追加写～否则替换
     * */
    public void objectWrite(ArrayList<T> objectArrayList, String target, boolean isAppend){

        FileOutputStream outFile = null;
        ObjectOutputStream outObject = null;
        try {

            // Appending reads the old objects and rewrites everything, because a second
            // ObjectOutputStream on an existing file would add a second stream header that
            // objectRead could not read past.
            if(isAppend) {
                //  追加的话, 先查看是否有对应的文件, 有的话，先读取出来，然后添加..
                ArrayList<T> originalArrayList = objectRead(target);

                if (originalArrayList != null && originalArrayList.size() > 0) {
                    logArrayList(originalArrayList);
                    // Old objects go after the new ones, in the caller's own list: with [A, B] on
                    // disk and [C] passed in, the list becomes [C, A, B] and is written in that
                    // order.
                    objectArrayList.addAll(originalArrayList);
                }

            }

            // The file is opened for writing only after the read above, since the FileOutputStream
            // truncates it.
            File targetFile = Helper.createNewFile( target);

            outFile = new FileOutputStream(targetFile);
            outObject = new ObjectOutputStream(outFile);
            for (Object object : objectArrayList) {
                outObject.writeObject(object);
            }
        }
        catch (FileNotFoundException ex) {
            // Failures are only logged and the caller is not told; a file already truncated may be
            // left short.
            IMLogger.e("FileNotFoundException : " + ex.getMessage());
        }
        catch (IOException exI){
            IMLogger.e("IOException : " + exI.getMessage());
        }
        finally {
            try {
                if (outFile != null) {
                    outFile.close();
                }
                if (outObject != null) {
                    outObject.close();
                }
            }
            catch (IOException exI1){
                IMLogger.e("IOException : " + exI1.getMessage());
            }
        }
    }



    /*********************************************
     ** 读文件
     *********************************************/
    /**
     *
     * @return ArrayList<T> : 读取的数组List
     * 从文件中读取出来～恢复成原有的对象..
     * @param target : 文件存放位置
     * */
    public ArrayList<T> objectRead(String target){
        T object = null;

            // The list is created up front so every exit, errors included, returns it non-null
            // with whatever was read.
            ArrayList<T> objectsList = new ArrayList<T>();
            FileInputStream fileIn = null;
            ObjectInputStream objIn = null;

        try {

            File file = Helper.createNewFile(target);
            fileIn = new FileInputStream(file);
            // For an empty file the constructor itself throws EOFException while reading the
            // stream header, giving an empty list.
            objIn = new ObjectInputStream(fileIn);

                       // reads until the end of the stream raises an IOException
                       while (true) {
                           object = (T) objIn.readObject();
                           objectsList.add(object);
                       }

        } catch (FileNotFoundException e) {
            // a missing file just yields an empty list
        } catch (StreamCorruptedException eSC){
            // Caught before IOException, its superclass, so a damaged stream is logged as an error
            // rather than a warning.
            IMLogger.e( "StreamCorruptedException : " + eSC.getMessage());
        } catch (IOException eIO){
            // The normal end of data is an EOFException and lands here, logged only as a warning;
            // the objects read so far are returned.
            IMLogger.w( "IOException : " + eIO.getMessage());
        } catch (ClassNotFoundException e2) {
            IMLogger.e( "ClassNotFoundException : " + e2.getMessage());
        } finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                 if( objIn != null){
                     objIn.close();
                 }

            }
            catch (IOException exI2){
                IMLogger.e("IOException : " + exI2.getMessage());
            }
        }
        return objectsList;
    }

    private void logArrayList(ArrayList<T> originalArrayList){
        for( T object : originalArrayList){
            IMLogger.d( object.toString() );
        }
    }


    /*********************************************
     ** 文件工具
     *********************************************/
    public static class IMFileStatusUtils{
        private static IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<ConversationStatusBean>();
        /**
         * 根据ConversationID 找到对应的 ConversationStatus 到文件中
         * @param conversationId : 需要更新的conversationId
         * @param lastUpdate : 最新更新时间
         * */
        public static void updateLastDateByConversationID(final int conversationId, final String lastUpdate){
            // Passing -1 for both status and unread count means leave unchanged, so only the date
            // is set.
            updateByConversationID(conversationId,lastUpdate, -1, -1);
        }

        /**
         * 根据ConversationID 找到对应的 ConversationStatus 到文件中
         * @param conversationId : 需要更新的conversationId
         * @param status : 更新之后的状态
         * @param unReadCount : 未读信息数量~
         **/
        public static void updateStatusAndUnreadByConversationID(final int conversationId, final int status,final int unReadCount){
            // A null date keeps the stored one, so only status and unread count change.
            updateByConversationID(conversationId, null, status, unReadCount);
        }

        /**
         * 根据ConversationID 找到对应的 ConversationStatus 到文件中
         * @param conversationId : 需要更新的conversationId
         * @param lastUpdate : 最新更新时间
         * @param status : 更新之后的状态
         * @param unReadCount : 未读信息数量~
         **/
        public static void updateByConversationID(int conversationId, String lastUpdate, int status,int unReadCount){
            // The path is per user: root, package name, users directory, current openId,
            // separator, file name; a null openId becomes the text null in the path.
            String target = Constants.FILES_STORE_ROOT_PATH
                    + Constants.CURRENT_PACKAGE_NAME
                    + Constants.USERS_DIRECTORY
                    + IMFeedbackHttp.openId
                    + File.separator
                    + Constants.CONVERSATION_STATUS_FILE;
            ArrayList<ConversationStatusBean> originalArrayList = fileUtils.objectRead( target );
            // Only the first entry with a matching id changes, because of the break; with no match
            // the list is written back unchanged.
            for( int i = 0, length = originalArrayList.size(); i < length; i++){
                ConversationStatusBean statusTmp = originalArrayList.get(i);
                if( statusTmp.getConversiontId() == conversationId ){
                    // Each field has its own skip value: null for the date, exactly -1 for status,
                    // any negative number for the unread count. So status -2 is stored, while
                    // unReadCount -2 is ignored.
                    if( null != lastUpdate ) {
                        originalArrayList.get(i).setLastUpdate(lastUpdate);
                    }
                    if( -1 != status ) {
                        originalArrayList.get(i).setStatus(status);
                    }
                    if( unReadCount > -1 ) {
                        originalArrayList.get(i).setUnreadMessageCount(unReadCount);
                    }
                    break;
                }
            }
            // The whole list replaces the file; append mode would read the same entries again and
            // write them twice.
            fileUtils.objectWrite(originalArrayList, target, false );
        }


        /**
         * Same steps and skip values as updateByConversationID, applied to the support-time file
         * in the same user directory.
         */
        public static void updateLastSupportTimeByConversationID(int conversationId, String lastUpdate, int status,int unReadCount){
            String target = Constants.FILES_STORE_ROOT_PATH
                    + Constants.CURRENT_PACKAGE_NAME
                    + Constants.USERS_DIRECTORY
                    + IMFeedbackHttp.openId
                    + File.separator
                    + Constants.CONVERSATION_SUPPORT_NEW_TIME;
            ArrayList<ConversationStatusBean> originalArrayList = fileUtils.objectRead( target );
            for( int i = 0, length = originalArrayList.size(); i < length; i++){
                ConversationStatusBean statusTmp = originalArrayList.get(i);
                if( statusTmp.getConversiontId() == conversationId ){
                    if( null != lastUpdate ) {
                        originalArrayList.get(i).setLastUpdate(lastUpdate);
                    }
                    if( -1 != status ) {
                        originalArrayList.get(i).setStatus(status);
                    }
                    if( unReadCount > -1 ) {
                        originalArrayList.get(i).setUnreadMessageCount(unReadCount);
                    }
                    break;
                }
            }
            fileUtils.objectWrite(originalArrayList, target, false );
        }
    }
}
