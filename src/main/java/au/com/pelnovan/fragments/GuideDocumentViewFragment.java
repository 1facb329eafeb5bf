package au.com.pelnovan.fragments;

/**
 * Full-screen viewer of a guide on phones, opened from GuideFragment with "documentLocalPath" and
 * "documentName". It views the guide the way DocumentViewFragment views a document.
 */
public class GuideDocumentViewFragment extends DocumentViewFragment {
}
