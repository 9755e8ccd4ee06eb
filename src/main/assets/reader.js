/* Start of a reflowable chapter: layout, facts for the reader, start position, then the two
   load signals with this load's token. */
var LOAD_TOKEN = [token];
Udn.ensureIds();
Udn.layout();
AndroidNew.onGetWindowInnerWidth(TARGET_CHAPTER, window.innerWidth);
AndroidNew.onGetWritingMode(TARGET_CHAPTER, window.getComputedStyle(document.body).writingMode);
window.addEventListener('load', function () {
    Udn.applyStartPara(TARGET_CHAPTER, mStartPara);
    LoadEpubObserver.onLoad(LOAD_TOKEN);
});
LoadEpubObserver.onJsFinished(LOAD_TOKEN);
