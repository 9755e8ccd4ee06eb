/* Start of a pre-paginated chapter: report the page size, the tappable links, then the two
   load signals with this load's token. */
var LOAD_TOKEN = [token];
window.addEventListener('load', function () {
    AndroidNew.onInitFixedTextLayouts(EXP_VIEWPORT_WIDTH, EXP_VIEWPORT_HEIGHT);
    Udn.reportLinks();
    LoadEpubObserver.onLoad(LOAD_TOKEN);
});
LoadEpubObserver.onJsFinished(LOAD_TOKEN);
