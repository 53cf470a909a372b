// Weex离线页: a weex bundle; the page asks the device module for the network type.
define('@weex-component/index', function (require, exports, module) {
  module.exports = {
    data: function () { return { network: '' }; },
    created: function () {
      var self = this;
      require('@weex-module/YXDevice').getNetworkType({}, function (res) { self.network = res; });
    }
  };
});
