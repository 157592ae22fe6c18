package com.tencent.imsdk.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tencent.imsdk.feedback.utils.IMViewHolder;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * List adapter with optional keyword search. mObjects is what is shown. A non-empty search matches
 * only against mTotalObjects. mOriginalObjects is a copy of the shown list, taken on the first
 * filter run and restored when the search text is cleared.
 */
public class FileAdapter extends BaseAdapter implements Filterable {
    private final Object mLock = new Object();

    private ArrayList<String> mOriginalObjects;

    private ArrayList<String> mTotalObjects;

    private ArrayList<String> mObjects;

    private Context mContext;

    private LayoutInflater layoutInflaterInstance;

    private String regularExpression = " ";

    private ValueFilter valueFilter;

    public FileAdapter(Context context) {
        this(context, null);
    }

    public FileAdapter(Context context, ArrayList<String> objects) {
        mTotalObjects = null;

        if (context == null) {
            IMLogger.e("Context must not be null .");
        }
        mContext = context;

        if (objects == null) {
            mObjects = new ArrayList<String>();
        } else {
            // The caller's list is kept as is, not copied, so later changes to it show up here.
            mObjects = objects;
        }

        layoutInflaterInstance = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    public void setRegularExpress(String express) {
        regularExpression = express;
    }

    /**
     * Dropping the pre-filter copy makes the next filter run copy the new contents instead of
     * stale ones. A null collection leaves the shown list unchanged.
     */
    public void replaceDisplayObjects(Collection<? extends String> collection) {
        synchronized (mLock) {
            if (mOriginalObjects != null) {
                mOriginalObjects.clear();
                mOriginalObjects = null;
            }

            if (collection != null && mObjects != null) {
                mObjects.clear();
                mObjects.addAll(collection);
            }
        }

        notifyDataSetChanged();
    }

    public void addDisplayObjects(Collection<? extends String> collection) {
        synchronized (mLock) {
            // While a pre-filter copy exists, new items go into that copy, not the filtered list.
            // They appear once the search text is cleared.
            if (mOriginalObjects != null) {
                mOriginalObjects.addAll(collection);
            } else {
                mObjects.addAll(collection);
            }
        }
        notifyDataSetChanged();
    }

    public void addDisplayObjects(String... items) {
        synchronized (mLock) {
            if (mOriginalObjects != null) {
                Collections.addAll(mOriginalObjects, items);
            } else {
                Collections.addAll(mObjects, items);
            }
        }
        notifyDataSetChanged();
    }

    public void setTotalObjects(ArrayList<String> objects) {
        mTotalObjects = objects;
    }

    /**
     * A non-empty search only looks at the total list, so searching is pointless until that list
     * has items.
     */
    public boolean isReady4Seach() {
        return !(mTotalObjects == null || mTotalObjects.size() == 0);
    }

    
    public String getItem(int position) {
        return mObjects == null ? null : mObjects.get(position);
    }

    
    public long getItemId(int position) {
        return position;
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            view = layoutInflaterInstance.inflate(R.layout.imsdk_feedback_faq, null);
        }

        TextView faqTextView = (TextView) IMViewHolder.get(view, R.id.feedback_faq_text);

        if (faqTextView != null) {
            String str = getItem(position);
            faqTextView.setText(str);
        } else {
            IMLogger.e("TextView is null");
        }

        return view;
    }

    
    public Filter getFilter() {
        if(valueFilter == null) {             
            valueFilter = new ValueFilter();         
        }                  
        return valueFilter;
    }
    
    private class ValueFilter extends Filter {
        
        @Override         
        protected FilterResults performFiltering(CharSequence prefix) {             
            FilterResults results = new FilterResults();  
            
            // The copy is taken once, so clearing the search restores the list as it was before
            // the first search, not the last filtered result.
            synchronized (mLock) {
                if (mOriginalObjects == null) {
                    mOriginalObjects = new ArrayList<String>(mObjects);
                }
            }
                                                    
            // An empty search shows a fresh copy of the pre-filter list, so the stored copy itself
            // is never handed out.
            if (prefix == null || prefix.length() == 0) {                 
                ArrayList<String> list;
                synchronized (mLock) {
                    list = new ArrayList<String>(mOriginalObjects != null ? mOriginalObjects : mObjects);
                }
                results.values = list;
                results.count = list.size();
            } else {                 
                // Text and items are both lowercased, so matching ignores case.
                String prefixString = prefix.toString().toLowerCase();     
                
                ArrayList<String> tempTotalList;
                synchronized (mLock) {
                    tempTotalList = mTotalObjects == null ? new ArrayList<String>() : new ArrayList<String>(mTotalObjects);
                }
                
                final int count = tempTotalList.size();                                           
                final ArrayList<String> newValues = new ArrayList<String>();  
                
                for (int i = 0; i < count; i++) {                             
                    final String value = tempTotalList.get(i);                         
                    final String valueText = value.toLowerCase();   

                    // regularExpression is a regex, a single space by default. For example, "login
                    // fail" gives ["login", "fail"], and an item matches if it contains any
                    // keyword. Empty pieces from repeated separators are skipped.
                    String[] keywords = prefixString.split(regularExpression);                     
                    for (int j = 0;j < keywords.length;j++) {                                 
                        if(keywords[j].length() > 0 && valueText.contains(keywords[j])) {                      
                            newValues.add(value);                                     
                            break;                                 
                        }                             
                    }                                                 
                }                                  
                
                results.values = newValues;                 
                results.count = newValues.size();             
            }              

            return results;         
        }          
        
        @Override         
        protected void publishResults(CharSequence constraint, FilterResults results) {             
            // Runs on the UI thread and replaces the shown list with the result. A zero count
            // invalidates the list instead of just refreshing it.
            mObjects = (ArrayList<String>)results.values;             
            if(results.count > 0) {                                 
                notifyDataSetChanged();             
            } else {
                notifyDataSetInvalidated();
            }
        }     
    }
}
